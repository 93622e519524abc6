<?xml version="1.0" encoding="UTF-8"?>
<!-- XModify template of the macro wizard: the replace operation -->
<xm:replace xmlns:xm="http://openxal.org/core/xmodify" select="/"/>
