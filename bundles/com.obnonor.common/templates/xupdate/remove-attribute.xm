<?xml version="1.0" encoding="UTF-8"?>
<!-- XModify template of the macro wizard: the remove-attribute operation -->
<xm:remove-attribute xmlns:xm="http://openxal.org/core/xmodify" select="/"/>
