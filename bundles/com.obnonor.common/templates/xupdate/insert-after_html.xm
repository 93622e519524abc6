<?xml version="1.0" encoding="UTF-8"?>
<!-- XModify template of the macro wizard: the insert-after operation -->
<xm:insert-after xmlns:xm="http://openxal.org/core/xmodify" select="/"/>
