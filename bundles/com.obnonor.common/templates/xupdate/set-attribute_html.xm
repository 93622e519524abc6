<?xml version="1.0" encoding="UTF-8"?>
<!-- XModify template of the macro wizard: the set-attribute operation -->
<xm:set-attribute xmlns:xm="http://openxal.org/core/xmodify" select="/">
    <xm:attribute name="" value=""/>
</xm:set-attribute>
