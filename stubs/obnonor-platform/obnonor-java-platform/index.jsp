<!-- Stand-in for the JSP start page of the Obnonor Java platform archive (obnonor-java-platform.zip,
     not served by any registry): the page that Run in Browser opens, here a plain page. -->
<html>
<head><title>Obnonor Application</title></head>
<body></body>
</html>
