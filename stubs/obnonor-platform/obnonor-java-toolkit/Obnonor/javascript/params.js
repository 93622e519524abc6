// Stand-in for the client parameters of the Obnonor Java toolkit archive (obnonor-java-toolkit.zip,
// not served by any registry), which java-index.html loads: the UI file the client opens first.
var obnonorClientParams = {
    initialPage: "java-index.xal",
};
