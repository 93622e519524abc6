<?xml version="1.0" encoding="UTF-8"?>
<!-- XModify template of the macro wizard: the append operation -->
<xm:append xmlns:xm="http://openxal.org/core/xmodify" select="/"/>
