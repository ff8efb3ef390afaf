#!/usr/bin/env python3
"""Stand-in server for every address the app calls (ServerIP, NewUpdateServerIP, CompanyServerIP,
typhoonUrl, VideoUrl, ContourServerIP, FlashFloodUrl): answers from stubs/data.json by filtering and computing.
Readings are computed for the current time, so "today" always has data.
Usage: python3 stubs/server.py [port]   (default 8080; with 0 it prints the port it took)."""
import datetime, hashlib, html, json, math, os, sys, threading, zlib, struct
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))
USERS = {u["phoneno"]: dict(u) for u in DATA["users"]}
FEEDBACK = []
LOCK = threading.Lock()
CITY = ("sq", "hs", "jd", "jb")


def now():
    return datetime.datetime.now().replace(microsecond=0)


def noise(*key):
    """A repeatable number in [0, 1) for the key."""
    return int(hashlib.md5("/".join(map(str, key)).encode()).hexdigest()[:8], 16) / 2 ** 32


def hourly_rain(stcd, wet, hour):
    """Rain (mm) of one station in the hour that starts at `hour`."""
    n = noise(stcd, hour.strftime("%Y%m%d%H"))
    return round(wet * 3 * n * n, 1) if n > 0.35 else 0.0


def rain_between(stcd, wet, start, end):
    total, t = 0.0, start.replace(minute=0, second=0)
    while t < end:
        total += hourly_rain(stcd, wet, t)
        t += datetime.timedelta(hours=1)
    return round(total, 1)


def rain_row(st):
    stcd, name, district, lat, lng, wet = st
    t = now()
    midnight = t.replace(hour=0, minute=0, second=0)
    day = datetime.timedelta(days=1)
    today = rain_between(stcd, wet, midnight, t)
    yesterday = rain_between(stcd, wet, midnight - day, midnight)
    before = rain_between(stcd, wet, midnight - 2 * day, midnight - day)
    return {"stcd": stcd, "stnm": name, "name": name, "gcmc": DATA["districts"][district][0], "district": district,
            "latitude": lat, "longitude": lng, "todayRain": today, "yestodayRain": yesterday,
            "byestodayRain": before, "sum3": round(today + yesterday + before, 1),
            "sum7": round(today + rain_between(stcd, wet, midnight - 6 * day, midnight), 1)}


def wave(key, t, period_hours=12.4):
    return math.sin(2 * math.pi * (t.timestamp() / 3600.0 / period_hours + noise(key)))


def river_level(st, t):
    return round(st[7] + (st[8] - 0.7) + 0.2 * wave(st[0], t), 2)


def tide_level(st, t):
    return round(st[5] + (st[6] - 2.6) + 0.2 * wave(st[0], t), 2)


def reservoir_level(st, t):
    return round(st[7] + (st[9] - 1.0) + 0.1 * wave(st[0], t, 24), 2)


def marked(row):
    """Over-level stations have their names in red HTML, as the app expects."""
    if over(row):
        row["stnm"] = "<font color='red'>%s</font>" % row["stnm"]
    return row


def river_row(st):
    t = now()
    return marked({"stcd": st[0], "stnm": st[1], "gcmc": DATA["districts"][st[2]][0], "district": st[2], "latitude": st[3],
            "longitude": st[4], "river": st[5], "rcontrol": st[6], "swws": "%.2f" % st[7],
            "sw85": "%.2f" % river_level(st, t), "tm": str(t)})


def tide_row(st):
    t = now()
    return marked({"stcd": st[0], "stnm": st[1], "gcmc": DATA["districts"][st[2]][0], "district": st[2], "latitude": st[3],
            "longitude": st[4], "swws": "%.2f" % st[5], "sw85": "%.2f" % tide_level(st, t), "tm": str(t)})


def reservoir_row(st):
    t = now()
    level = reservoir_level(st, t)
    return marked({"stcd": st[0], "stnm": st[1], "gcmc": DATA["districts"][st[2]][0], "district": st[2], "latitude": st[3],
            "longitude": st[4], "type": st[5], "stkr": "%d" % st[8], "kzsw": "%.2f" % st[7], "stsw": "%.2f" % level,
            "ratio": "%d%%" % round(100 * level / st[6]), "tm": str(t)})


def in_district(row, district):
    if district in ("", "null", None):
        return True
    return row["district"] == district or (district == "sq" and row["district"] in CITY)


def over(row):
    if "kzsw" in row:
        return float(row["stsw"]) > float(row["kzsw"])
    return float(row["sw85"]) >= float(row["swws"])


def filtered(rows, p):
    rows = [r for r in rows if in_district(r, p.get("district"))]
    if p.get("alert") == "1":
        rows = [r for r in rows if over(r)]
    if p.get("type") not in ("", "null", None):
        rows = [r for r in rows if r.get("type") == p["type"]]
    return rows


PERIODS = ["todayRain", "yestodayRain", "byestodayRain", "sum3", "sum7"]
BANDS = [(200, 1e9), (100, 200), (50, 100), (30, 50), (0, 30)]


def dot_rain(p):
    rows = [r for r in map(rain_row, DATA["rain"]) if in_district(r, p.get("district"))]
    col = int(p.get("col") or 0)
    if p.get("line") not in ("", "null", None):
        lo, hi = BANDS[int(p["line"])]
        rows = [r for r in rows if lo <= r[PERIODS[col]] < hi or (r[PERIODS[col]] == 0 and lo == 0)]
    return rows


def face_rain(groups):
    out = []
    for name, rows in groups:
        if not rows:
            continue
        out.append({"name": name, **{k: round(sum(r[k] for r in rows) / len(rows), 1) for k in PERIODS}})
    return out


def district_face_rain():
    rows = list(map(rain_row, DATA["rain"]))
    groups = []
    for code in ["sq", "zh", "bl", "yz", "yy", "cx", "nh", "fh", "xs"]:
        groups.append((DATA["districts"][code][0], [r for r in rows if in_district(r, code)]))
    return face_rain(groups)


def reservoir_rain_stations(code):
    rsv = next((r for r in DATA["reservoir"] if r[0] == code), None)
    if rsv is None:
        return []
    out = []
    for st in DATA["rain"]:
        if abs(st[3] - rsv[3]) + abs(st[4] - rsv[4]) < 0.35:
            r = rain_row(st)
            r["totalRain"] = r["sum3"]
            out.append(r)
    return out


def reservoir_face_rain():
    return face_rain([(r[1], reservoir_rain_stations(r[0])) for r in DATA["reservoir"] if r[5] == "BM"])


def parse_time(text, default):
    for fmt in ("%Y-%m-%d %H:%M:%S", "%Y-%m-%d %H:%M", "%Y-%m-%d"):
        try:
            return datetime.datetime.strptime(text, fmt)
        except (TypeError, ValueError):
            pass
    return default


def date_range(p):
    t = now()
    start = parse_time(p.get("stdate"), t - datetime.timedelta(days=3))
    end = parse_time(p.get("endate"), t)
    if len(p.get("endate") or "") <= 10:
        end = min(end + datetime.timedelta(days=1), t)
    return start, end


def detail_rain(p):
    st = next((s for s in DATA["rain"] if s[0] == p.get("stcd")), None)
    if st is None:
        return {"datas": []}
    start, end = date_range(p)
    out, t = [], start
    while t < end:
        out.append({"time": t.strftime("%Y-%m-%d %H:%M:%S"), "z": hourly_rain(st[0], st[5], t)})
        t += datetime.timedelta(hours=1)
    return {"datas": out}


def detail_level(kind, p):
    table = {"river": (DATA["river"], river_level, 7), "tide": (DATA["tide"], tide_level, 5),
             "rsv": (DATA["reservoir"], reservoir_level, 7)}[kind]
    st = next((s for s in table[0] if s[0] == p.get("stcd")), None)
    if st is None and kind == "tide":
        # the app asks QueryDetailCW for some river stations too
        return dict(detail_level("river", p), AlertCw=detail_level("river", p)["AlertSw"])
    if st is None:
        return {"datas": [], "AlertSw": 0, "AlertCw": 0}
    start, end = date_range(p)
    out, t = [], start
    while t < end:
        out.append({"tm": t.strftime("%Y-%m-%d %H:%M:%S"), "z": table[1](st, t)})
        t += datetime.timedelta(hours=1)
    alert = st[table[2]]
    return {"datas": out, "AlertSw": alert if kind != "tide" else 0, "AlertCw": alert if kind == "tide" else 0}


def time_quantum(p):
    t = now()
    start = parse_time(p.get("tm1"), t - datetime.timedelta(hours=1))
    end = parse_time(p.get("tm2"), t)
    return [{"stnm": s[1], "city": DATA["districts"][s[2]][0], "code": s[0], "drp": rain_between(s[0], s[5], start, end)}
            for s in DATA["rain"]]


def search_site(key):
    sites = [(s[1], "A", s[0]) for s in DATA["rain"]] + [(s[1], "B", s[0]) for s in DATA["river"]] + \
            [(s[1], "C", s[0]) for s in DATA["reservoir"]] + [(s[1], "D", s[0]) for s in DATA["tide"]]
    return [{"STNM": n, "STTP": tp, "STCD": c} for n, tp, c in sites if key and key in n]


def water_statics():
    rsv = list(map(reservoir_row, DATA["reservoir"]))
    rivers = list(map(river_row, DATA["river"]))
    tides = list(map(tide_row, DATA["tide"]))

    def pair(rows):
        return "[%d,%d]" % (sum(1 for r in rows if over(r)), len(rows))
    by = lambda tp: [r for r in rsv if r["type"] == tp]
    summary = "水库超汛限 %d 座，河道超警戒 %d 站，潮位超警戒 %d 站" % (
        sum(map(over, rsv)), sum(map(over, rivers)), sum(map(over, tides)))
    return {"summary2": summary, "bigmid2": pair(by("BM")), "s12": pair(by("M1")), "s22": pair(by("M2")),
            "river2": pair(rivers), "tide2": pair(tides)}


def weather_now():
    t = now()
    i = int(noise("weather", t.strftime("%Y%m%d")) * len(DATA["weather"]))
    j = int(noise("weather", (t + datetime.timedelta(days=1)).strftime("%Y%m%d")) * len(DATA["weather"]))
    temp = 10 + int(noise("temp", t.strftime("%Y%m%d%H")) * 20)
    info = DATA["weather"][i] if i == j else DATA["weather"][i] + "转" + DATA["weather"][j]
    return {"date": t.strftime("%Y年%m月%d日"), "rmtime": t.strftime(" %H:%M"), "info": info,
            "rmtemp": "%d℃" % temp, "infoimg": DATA["weatherIcons"][i] + "," + DATA["weatherIcons"][j]}


def air_now():
    aqi = 20 + int(noise("aqi", now().strftime("%Y%m%d%H")) * 160)
    level = "优" if aqi <= 50 else "良" if aqi <= 100 else "轻度污染" if aqi <= 150 else "中度污染"
    return {"level": level, "aqi": aqi, "pm25": int(aqi * 0.6)}


def dike_info():
    return [{"geometry": {"paths": [d["path"]]},
             "attributes": {"堤防名称": d["name"], "堤防编码": d["code"], "堤防类型": d["type"], "堤防级别": d["grade"],
                            "规划防洪_": d["flood"], "堤防长度_m": d["length"]}} for d in DATA["works"]["dikeLines"]]


def flows():
    t = now()
    return [{"STNM": s[1], "STCD": s[0], "tm": t.strftime("%Y-%m-%d %H:00"), "z": river_level(s, t),
             "q": round(80 * (1 + wave(s[0], t)), 1)} for s in DATA["river"]]


def jsjc():
    t = now()
    return [{"code": c, "name": n, "district": DATA["districts"][d][0], "latitude": la, "longitude": lo,
             "depth": round(max(0.0, base + 0.1 * wave(c, t, 6)), 2), "tm": str(t)} for c, n, d, la, lo, base in DATA["jsjc"]]


def png(width, height, rgb):
    raw = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)) + \
        chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")


def page(title, body):
    return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>%s</title></head><body><h3>%s</h3>%s</body></html>" % (
        html.escape(title), html.escape(title), body)


def table(headers, rows):
    head = "".join("<th>%s</th>" % html.escape(str(h)) for h in headers)
    body = "".join("<tr>%s</tr>" % "".join("<td>%s</td>" % html.escape(str(c)) for c in r) for r in rows)
    return "<table border='1'><tr>%s</tr>%s</table>" % (head, body)


def report_page():
    stats = water_statics()
    rain = sorted(map(rain_row, DATA["rain"]), key=lambda r: -r["todayRain"])[:5]
    return page("防汛简报", "<p>%s</p>" % html.escape(stats["summary2"]) +
                table(["站名", "今日雨量(mm)", "三日雨量(mm)"], [(r["name"], r["todayRain"], r["sum3"]) for r in rain]))


def tide_forecast_page():
    t = now().replace(minute=0, second=0)
    rows = []
    for s in DATA["tide"][:3]:
        for h in range(0, 24, 6):
            when = t + datetime.timedelta(hours=h)
            rows.append((s[1], when.strftime("%m-%d %H:%M"), tide_level(s, when), s[5]))
    return page("三江潮位预报", table(["站名", "时间", "预报潮位(m)", "警戒潮位(m)"], rows))


def drainage_page():
    rows = [(r["name"], r["district"], r["depth"]) for r in jsjc()]
    return page("排水概况", table(["积水点", "区域", "积水深度(m)"], rows))


def typhoon_page():
    rows = [(ty["name"], "%.1fN %.1fE" % (p[0], p[1]), "%dm/s" % p[2]) for ty in DATA["typhoons"] for p in ty["points"]]
    return page("台风路径", table(["台风", "位置", "风速"], rows))


def flash_flood_page():
    """Rain stations whose last 3 or 24 hours of rain pass the warning thresholds."""
    t, hour = now(), datetime.timedelta(hours=1)
    rows = []
    for s in DATA["rain"]:
        h3, h24 = rain_between(s[0], s[5], t - 3 * hour, t), rain_between(s[0], s[5], t - 24 * hour, t)
        level = "立即转移" if h3 >= 30 or h24 >= 80 else "准备转移" if h3 >= 15 or h24 >= 50 else None
        if level:
            rows.append((s[1], DATA["districts"][s[2]][0], h3, h24, level))
    return page("山洪预警", "<p>3小时雨量≥15mm或24小时雨量≥50mm的雨量站</p>" + (
        table(["站名", "区县", "3小时雨量(mm)", "24小时雨量(mm)", "预警"], rows) if rows else "<p>当前无山洪预警</p>"))


def user_action(action, p):
    phone, psd = p.get("phoneno", ""), p.get("psd", "")
    with LOCK:
        user = USERS.get(phone)
        if action == "Login":
            if not phone or not psd:
                return {"status": "0", "phoneno": phone, "apptype": "", "district": ""}
            if user is None:
                return {"status": "-1", "phoneno": phone, "apptype": "", "district": ""}
            status = "2" if user["psd"] != psd else str(user["state"])
            return {"status": status, "phoneno": phone, "apptype": user["apptype"], "district": user["district"]}
        if action == "Register":
            if not phone or not psd:
                return {"status": "0"}
            if user is not None:
                return {"status": "6"}
            USERS[phone] = {"phoneno": phone, "psd": psd, "state": 5, "apptype": "zhfx", "district": "nbnb"}
            return {"status": "1"}
        if action == "ResetPsd":
            if not phone or not psd:
                return {"status": "0"}
            if user is None:
                return {"status": "-1"}
            user["psd"] = psd
            return {"status": "1"}
        if action == "Feedback":
            FEEDBACK.append({"phoneno": phone, "content": p.get("content", ""), "time": str(now())})
            return {"status": "1", "count": len(FEEDBACK)}
    return None


WORKS = {"QuerySlgcRsvInfo": "rsv", "QuerySlgcGateInfo": "gate", "QuerySlgcPumpInfo": "pump",
         "QuerySlgcDikeInfo": "dike", "QuerySlgcIntakeInfo": "intake"}


def answer(path, p, body):
    """Returns (content type, bytes) or None."""
    name = path.rsplit("/", 1)[-1]
    action = name.split("!")[0]
    j = lambda o: ("application/json; charset=utf-8", json.dumps(o, ensure_ascii=False).encode("utf-8"))
    h = lambda s: ("text/html; charset=utf-8", s.encode("utf-8"))
    if name.endswith("!USER"):
        result = user_action(action, p)
        return j(result) if result is not None else None
    simple = {
        "QueryRiverSq": lambda: filtered(list(map(river_row, DATA["river"])), p),
        "QueryRealTimeCW": lambda: filtered(list(map(tide_row, DATA["tide"])), p),
        "QueryRsvSq": lambda: filtered(list(map(reservoir_row, DATA["reservoir"])), p),
        "QueryDotRain": lambda: dot_rain(p),
        "QuerySTRsvrRainInfo": lambda: reservoir_rain_stations(p.get("district")),
        "QueryDistrictFaceRain": district_face_rain,
        "QueryRsvrFaceRain": reservoir_face_rain,
        "getRainTimeQuantum": lambda: time_quantum(p),
        "QueryFlow": flows,
        "QueryJsjc": jsjc,
        "SearchSite": lambda: search_site(p.get("key", "")),
        "QueryDetailRain": lambda: detail_rain(p),
        "QueryDetailRiverSq": lambda: detail_level("river", p),
        "QueryDetailCW": lambda: detail_level("tide", p),
        "QueryDetailRsvSq": lambda: detail_level("rsv", p),
        "QueryDikeInfo": dike_info,
        "QueryWaterStatics": water_statics,
        "QueryWeatherAndPM25": lambda: {"weather": weather_now(), "air": air_now()},
        "QueryNBWeather": weather_now,
        "QueryWeatherImg": lambda: ["contour/%s-%s.png" % (p.get("type", "1"), now().strftime("%Y%m%d%H"))],
        "getAppVersion": lambda: DATA["apps"].get(p.get("appid"), {"version": 0, "apkfile": ""}),
    }
    if action in simple:
        return j(simple[action]())
    if action in WORKS:
        return j(DATA["works"][WORKS[action]])
    if path.endswith("VideoService/login"):
        return j({"success": True, "msg": "ok", "data": DATA["video"]})
    if action == "drawContourByRangeTime":
        req = json.loads(body or b"{}")
        return j({"code": 0, "data": "/contour/%s-%s.png" % (str(req.get("time1", ""))[:10], str(req.get("time2", ""))[:10])})
    if path.startswith("/contour/") and path.endswith(".png"):
        return "image/png", png(64, 64, (60 + int(noise(path) * 150), 170, 90))
    if path.startswith("/htmarket_files/apk/"):
        return "application/vnd.android.package-archive", ("APK stand-in " + name).encode() * 64
    pages = {"/htpublish/report.html": report_page, "/htsw/tide/forcast.html": tide_forecast_page,
             "/zhsl/plugin.html": drainage_page, "/typhoon/index.html": typhoon_page, "/flashflood/": flash_flood_page}
    if path in pages:
        return h(pages[path]())
    return None


class Handler(BaseHTTPRequestHandler):
    def handle_any(self):
        url = urlparse(self.path)
        params = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        body = b""
        if self.command == "POST":
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            if "json" not in (self.headers.get("Content-Type") or ""):
                params.update({k: v[-1] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()})
        path = "/" + unquote(url.path).lstrip("/")
        result = answer(path, params, body)
        if result is None:
            self.send_response(404)
            result = ("text/plain; charset=utf-8", b"not found")
        else:
            self.send_response(200)
        self.send_header("Content-Type", result[0])
        self.send_header("Content-Length", str(len(result[1])))
        self.send_header("Access-Control-Allow-Origin", "*")
        self.end_headers()
        self.wfile.write(result[1])

    do_GET = do_POST = handle_any

    def do_OPTIONS(self):
        self.send_response(204)
        self.send_header("Access-Control-Allow-Origin", "*")
        self.send_header("Access-Control-Allow-Headers", "*")
        self.end_headers()

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler)
    print("port %d" % server.server_address[1], flush=True)
    server.serve_forever()
