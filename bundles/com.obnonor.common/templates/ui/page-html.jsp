<%@ page contentType="text/xml;charset=UTF-8" %><?xml version="1.0" encoding="UTF-8"?>
<xal xmlns="http://openxal.org/ui/html">
    <rootPane>
        <window title="New Window" width="400px" height="300px">
            <boxLayout orientation="vertical"/>
        </window>
    </rootPane>
</xal>
