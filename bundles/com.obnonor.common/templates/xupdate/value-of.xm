<?xml version="1.0" encoding="UTF-8"?>
<!-- XModify template of the macro wizard: the value-of operation -->
<xm:value-of xmlns:xm="http://openxal.org/core/xmodify" select="/" name=""/>
