<?xml version="1.0" encoding="UTF-8"?>
<!-- XModify template of the macro wizard: the insert-at operation -->
<xm:insert-at xmlns:xm="http://openxal.org/core/xmodify" select="/" index="0"/>
