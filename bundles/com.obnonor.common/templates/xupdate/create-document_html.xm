<?xml version="1.0" encoding="UTF-8"?>
<!-- XModify template of the macro wizard: the create-document operation -->
<xm:create-document xmlns:xm="http://openxal.org/core/xmodify"/>
