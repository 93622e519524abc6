<?xml version="1.0" encoding="UTF-8"?>
<!-- XModify template of the macro wizard: the replace-children operation -->
<xm:replace-children xmlns:xm="http://openxal.org/core/xmodify" select="/"/>
