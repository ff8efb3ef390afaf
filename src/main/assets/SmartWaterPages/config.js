// Server base for the asset pages (the stand-in server of stubs/server.py on this machine).
var SERVER = "http://127.0.0.1:8080/";

// Fetches JSON from url and passes it to done; shows the error in #msg.
function getJson(url, done) {
    var xhr = new XMLHttpRequest();
    xhr.open("GET", url);
    xhr.onload = function () { done(JSON.parse(xhr.responseText)); };
    xhr.onerror = function () { document.getElementById("msg").textContent = "获取数据异常"; };
    xhr.send();
}

// Writes rows (objects) as a table into the element with the given id, one column per key.
function showTable(id, headers, keys, rows) {
    var html = "<table border='1'><tr>";
    for (var i = 0; i < headers.length; i++) html += "<th>" + headers[i] + "</th>";
    html += "</tr>";
    for (var r = 0; r < rows.length; r++) {
        html += "<tr>";
        for (var k = 0; k < keys.length; k++) html += "<td>" + rows[r][keys[k]] + "</td>";
        html += "</tr>";
    }
    document.getElementById(id).innerHTML = html + "</table>";
}
