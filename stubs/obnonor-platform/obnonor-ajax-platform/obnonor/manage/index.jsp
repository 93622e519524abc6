<!-- Stand-in for the Server Management Console page of the Obnonor platform archives (not served by any registry), here a plain page. -->
<html>
<head><title>Obnonor Server Management Console</title></head>
<body></body>
</html>
