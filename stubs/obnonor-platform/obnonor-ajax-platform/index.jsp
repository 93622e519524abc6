<!-- Stand-in for the JSP start page of the Obnonor Ajax platform archives (obnonor-ajax-platform.zip,
     obnonor-ajax-toolkit.zip, not served by any registry): the page that Run in Browser opens, here a plain page. -->
<html>
<head><title>Obnonor Application</title></head>
<body></body>
</html>
