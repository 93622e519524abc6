<%@ page contentType="text/xml;charset=UTF-8" %><?xml version="1.0" encoding="UTF-8"?>
<nxml>
    <window title="New Window" width="400" height="300">
        <boxLayout orientation="vertical"/>
    </window>
</nxml>
