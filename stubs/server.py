#!/usr/bin/env python3
"""Stand-in for the eScience app's PHP/MySQL web server.

Serves sync.php, auth.php, students.php, lectures.php, payments.php and
evaluations.php under /api/, written from the app's own callers in
src/main/java/com/example/data/network/ (SyncWithServerBody.kt,
StudentLoginCheck.kt, the push*.kt files and SyncManager.kt). It keeps all
data in memory, stores what it is sent and answers from what it holds.

Run:
    python3 stubs/server.py --port 8765 [--data stubs/sample-data.json]

--port 0 takes a free port. On start it prints one line,
"listening on http://127.0.0.1:PORT/api/", and listens on 127.0.0.1 only.
Point AppConfig.BASE_URL at that URL. Python 3 standard library only.
"""
import argparse
import json
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit


def now_ms():
    return int(time.time() * 1000)


# Converters mirror the app's JSONObject.opt* reads, so a stored record reads back unchanged.
def c_num(kind):
    def conv(v, d):
        if isinstance(v, bool) or v is None:
            return d
        try:
            return kind(float(v))
        except (TypeError, ValueError, OverflowError):
            return d
    return conv


c_int, c_float = c_num(int), c_num(float)


def c_str(v, d):
    if v is None:
        return d
    if isinstance(v, bool):
        return "true" if v else "false"
    return str(v)


def c_flag(v, d):
    if isinstance(v, bool):
        return int(v)
    if isinstance(v, (int, float)):
        return 1 if int(v) == 1 else 0
    if isinstance(v, str):
        return 1 if v == "1" or v.lower() == "true" else 0
    return d


def c_enum(*choices):
    def conv(v, d):
        u = c_str(v, d).upper()
        return u if u in choices else d
    return conv


c_type = c_enum("PHYSICAL", "ONLINE")
c_status = c_enum("FREE_ACCESS", "PENDING", "APPROVED", "REJECTED")
c_method = c_enum("FREE_WEEK_ONE", "BANK_SLIP_UPLOAD", "PHYSICAL_CARD_APPROVAL")
TS = "ts"  # default for server-set creation times

# Field order and defaults follow the sync parser in SyncWithServerBody.kt.
SCHEMAS = {
    "students": [
        ("id", c_int, 0), ("student_id", c_str, ""), ("full_name", c_str, ""), ("grade", c_int, 10),
        ("student_type", c_type, "ONLINE"), ("whatsapp_number", c_str, ""),
        ("physical_card_number", c_str, ""), ("batch", c_str, "Grade 10 Science"),
        ("is_whitelisted", c_flag, 1), ("registered_at", c_int, TS), ("device_id", c_str, ""),
        ("device_model", c_str, ""), ("device_bound_at", c_str, "")],
    "lectures": [
        ("id", c_int, 0), ("title", c_str, ""), ("subject", c_str, "Science"), ("grade", c_int, 10),
        ("class_type", c_str, "Theory"), ("week_number", c_int, 1), ("youtube_video_id", c_str, ""),
        ("is_live", c_flag, 0), ("duration_minutes", c_int, 90), ("description", c_str, ""),
        ("teacher_name", c_str, "Jordan Ellis"), ("pdf_notes_url", c_str, ""),
        ("live_class_url", c_str, ""), ("scheduled_time", c_str, "Sunday 8:00 AM"),
        ("created_at", c_int, TS)],
    "payments": [
        ("id", c_int, 0), ("student_whatsapp_number", c_str, ""), ("student_id", c_str, ""),
        ("student_name", c_str, "Student"), ("student_type", c_type, "ONLINE"), ("grade", c_int, 10),
        ("week_number", c_int, 1), ("month", c_str, "Current Month"), ("amount_lkr", c_float, 2500.0),
        ("payment_method", c_method, "BANK_SLIP_UPLOAD"), ("slip_reference_number", c_str, ""),
        ("slip_bank_name", c_str, ""), ("slip_image_note", c_str, ""),
        ("physical_card_number", c_str, ""), ("status", c_status, "PENDING"),
        ("timestamp", c_int, TS), ("approved_at", c_int, 0), ("admin_notes", c_str, "")],
    # Defaults follow fetchStudentEvaluations in SyncManager.kt.
    "evaluations": [
        ("id", c_int, 0), ("title", c_str, "Test"), ("grade", c_int, 10), ("subject", c_str, "Science"),
        ("test_date", c_str, ""), ("max_marks", c_float, 100.0), ("description", c_str, "")],
    "marks": [("id", c_int, 0), ("evaluation_id", c_int, 0), ("student_id", c_str, ""), ("marks", c_float, 0.0)],
}
CREATED = {"students": "registered_at", "lectures": "created_at", "payments": "timestamp"}


def normalize(table, src, now):
    """A full record of `table` from `src`, every field present, missing ones defaulted."""
    rec = {}
    for name, conv, default in SCHEMAS[table]:
        d = now if default == TS else default
        rec[name] = conv(src.get(name), d)
    return rec


class Store:
    def __init__(self, data=None):
        self.lock = threading.Lock()
        self.tables = {t: {} for t in SCHEMAS}
        self.next_id = {t: 1 for t in SCHEMAS}
        now = now_ms()
        for table in SCHEMAS:
            rows = [normalize(table, r, now) for r in (data or {}).get(table, [])]
            self.next_id[table] = max([r["id"] for r in rows] + [0]) + 1
            for r in rows:
                if r["id"] <= 0:
                    r["id"] = self.take_id(table)
                if r["id"] in self.tables[table]:
                    raise SystemExit("duplicate id %d in %s" % (r["id"], table))
                self.tables[table][r["id"]] = r

    def take_id(self, table):
        self.next_id[table] += 1
        return self.next_id[table] - 1

    def add(self, table, src, **fixed):
        now = now_ms()
        rec = normalize(table, src, now)
        rec.update(fixed, id=self.take_id(table))
        rec[CREATED[table]] = now
        self.tables[table][rec["id"]] = rec
        return rec

    def rows(self, table):
        return [self.tables[table][k] for k in sorted(self.tables[table])]

    def student_by_id(self, sid):
        return next((s for s in self.rows("students") if sid and s["student_id"] == sid), None)


def digits(s):
    return "".join(ch for ch in s if ch.isdigit())


def same_phone(a, b):
    da, db = digits(a), digits(b)
    if len(da) >= 9 and len(db) >= 9:
        return da[-9:] == db[-9:]
    return bool(a) and a == b


def letter(p):
    for cut, g in ((75, "A"), (65, "B"), (50, "C"), (35, "S")):
        if p >= cut:
            return g
    return "W"


def pct(mark, ev):
    return round(mark["marks"] / ev["max_marks"] * 100, 2) if ev["max_marks"] else 0.0


class ApiError(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code, self.body = code, {"status": "error", "message": message}


# ---- handlers: each takes (store, query, body) and returns (http_code, reply) ----

def sync(st, q, body):
    return 200, {"status": "success", "data": {t: st.rows(t) for t in ("students", "lectures", "payments")}}


def student_login(st, q, body):
    if q.get("action") != "student_login":
        raise ApiError(400, "unknown action")
    ident = c_str(body.get("identifier"), "").strip()
    device_id = c_str(body.get("device_id"), "")
    students = st.rows("students")
    s = (next((x for x in students if ident and x["student_id"] == ident), None)
         or next((x for x in students if ident and x["physical_card_number"] == ident), None)
         or next((x for x in students if ident and same_phone(x["whatsapp_number"], ident)), None))
    if s is None:
        raise ApiError(404, "Student '%s' is not registered." % ident)
    if not s["is_whitelisted"]:
        raise ApiError(403, "Access pending Admin approval.")
    if s["device_id"] and s["device_id"] != device_id:
        bound = s["device_model"] or "Registered Device"
        help_text = ("Hello Sir, I need to change my registered device for eScience LMS.\n\n"
                     "👤 Name: %s\n🆔 ID: %s\n📱 Phone: %s\n📱 New Device: %s"
                     % (s["full_name"], s["student_id"], s["whatsapp_number"], c_str(body.get("device_model"), "")))
        return 200, {"status": "device_locked",
                     "message": "මෙම ගිණුම දැනටමත් වෙනත් Device එකකට Lock කර ඇත (%s)." % bound,
                     "bound_device": bound,
                     "help_whatsapp": "94700000000",
                     "help_text": help_text,
                     "student": {"name": s["full_name"], "id": s["student_id"], "phone": s["whatsapp_number"]}}
    if not s["device_id"] and device_id:
        s.update(device_id=device_id, device_model=c_str(body.get("device_model"), ""),
                 device_bound_at=time.strftime("%Y-%m-%d %H:%M:%S"))
    return 200, {"status": "success", "student": s}


def student_create(st, q, body):
    sid = c_str(body.get("student_id"), "").strip()
    if not sid:
        raise ApiError(400, "student_id is required")
    if st.student_by_id(sid):
        raise ApiError(409, "Student '%s' already exists." % sid)
    rec = st.add("students", dict(body, student_id=sid))
    return 200, {"status": "success", "id": rec["id"], "data": rec}


def found(rec, what):
    if rec is None:
        raise ApiError(404, what + " not found.")
    return rec


def find_student(st, sid):
    return found(st.student_by_id(c_str(sid, "").strip()), "Student")


def find_by_id(st, table, rid):
    return found(st.tables[table].get(c_int(rid, 0)), table[:-1].capitalize())


def student_update(st, q, body):
    s = find_student(st, body.get("student_id"))
    for name, conv in (("grade", c_int), ("batch", c_str)):
        if name in body:
            s[name] = conv(body[name], s[name])
    return 200, {"status": "success", "data": s}


def student_delete(st, q, body):
    del st.tables["students"][find_student(st, q.get("student_id"))["id"]]
    return 200, {"status": "success"}


def lecture_create(st, q, body):
    rec = st.add("lectures", body)
    return 200, {"status": "success", "id": rec["id"], "data": rec}


def lecture_update(st, q, body):
    rec = find_by_id(st, "lectures", body.get("id"))
    for name, conv, _ in SCHEMAS["lectures"]:
        if name in body and name not in ("id", "created_at"):
            rec[name] = conv(body[name], rec[name])
    return 200, {"status": "success", "data": rec}


def lecture_delete(st, q, body):
    del st.tables["lectures"][find_by_id(st, "lectures", q.get("id"))["id"]]
    return 200, {"status": "success"}


def payment_post(st, q, body):
    action = c_str(body.get("action"), "")
    if action == "bulk_physical_approve":
        return bulk_physical_approve(st, body)
    if action:
        raise ApiError(400, "unknown action")
    status = c_status(body.get("status"), "PENDING")
    rec = st.add("payments", body, status=status, approved_at=now_ms() if status == "APPROVED" else 0)
    return 200, {"status": "success", "id": rec["id"], "data": rec}


def bulk_physical_approve(st, body):
    ids = body.get("student_ids")
    if not isinstance(ids, list):
        raise ApiError(400, "student_ids must be a list")
    approved, not_found = 0, []
    for value in (c_str(v, "").strip() for v in ids):
        s = next((x for x in st.rows("students") if value and value in
                  (x["student_id"], x["physical_card_number"])), None)
        if s is None:
            not_found.append(value)
            continue
        st.add("payments", {}, student_whatsapp_number=s["whatsapp_number"], student_id=s["student_id"],
               student_name=s["full_name"], student_type=s["student_type"], grade=s["grade"],
               week_number=2, month=c_str(body.get("month"), "Current Month"),
               amount_lkr=c_float(body.get("amount_lkr"), 2500.0), payment_method="PHYSICAL_CARD_APPROVAL",
               physical_card_number=s["physical_card_number"] or value, status="APPROVED",
               approved_at=now_ms(), admin_notes=c_str(body.get("admin_notes"), ""))
        approved += 1
    return 200, {"status": "success", "approved": approved, "not_found": not_found}


def payment_update(st, q, body):
    rec = find_by_id(st, "payments", body.get("id"))
    rec["status"] = c_status(body.get("status"), "PENDING")
    rec["admin_notes"] = c_str(body.get("admin_notes"), "")
    rec["approved_at"] = now_ms() if rec["status"] == "APPROVED" else 0
    return 200, {"status": "success", "data": rec}


def evaluations(st, q, body):
    sid = q.get("student_id", "").strip()
    if not sid:
        raise ApiError(400, "student_id is required")
    evs = st.tables["evaluations"]
    marks = [m for m in st.rows("marks") if m["evaluation_id"] in evs]
    mine = sorted((m for m in marks if m["student_id"] == sid),
                  key=lambda m: (evs[m["evaluation_id"]]["test_date"], m["evaluation_id"], m["id"]))
    items = []
    for m in mine:
        ev = evs[m["evaluation_id"]]
        cls = [pct(x, ev) for x in marks if x["evaluation_id"] == ev["id"]]
        p = pct(m, ev)
        items.append({"mark_id": m["id"], "evaluation_id": ev["id"], "title": ev["title"],
                      "grade": ev["grade"], "subject": ev["subject"], "test_date": ev["test_date"],
                      "marks": m["marks"], "max_marks": ev["max_marks"], "percentage": p,
                      "grade_letter": letter(p), "description": ev["description"],
                      "class_average": round(sum(cls) / len(cls), 2), "class_highest": max(cls),
                      "total_students_tested": len(cls),
                      "class_rank": 1 + sum(1 for c in cls if c > p)})
    ps = [i["percentage"] for i in items]
    avg = round(sum(ps) / len(ps), 2) if ps else 0.0
    summary = {"total_tests": len(ps), "overall_average": avg,
               "highest_percentage": max(ps, default=0.0), "lowest_percentage": min(ps, default=0.0),
               "overall_grade": letter(avg)}
    return 200, {"status": "success", "data": items, "summary": summary}


ROUTES = {
    ("POST", "sync.php"): sync,
    ("POST", "auth.php"): student_login,
    ("POST", "students.php"): student_create,
    ("PUT", "students.php"): student_update,
    ("DELETE", "students.php"): student_delete,
    ("POST", "lectures.php"): lecture_create,
    ("PUT", "lectures.php"): lecture_update,
    ("DELETE", "lectures.php"): lecture_delete,
    ("POST", "payments.php"): payment_post,
    ("PUT", "payments.php"): payment_update,
    ("GET", "evaluations.php"): evaluations,
}


class Handler(BaseHTTPRequestHandler):
    store = None

    def log_message(self, *args):
        pass

    def handle_any(self):
        url = urlsplit(self.path)
        name = url.path[len("/api/"):] if url.path.startswith("/api/") else None
        route = ROUTES.get((self.command, name))
        try:
            if route is None:
                raise ApiError(404, "not found")
            query = {k: v[0] for k, v in parse_qs(url.query).items()}
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            try:
                body = json.loads(raw.decode("utf-8")) if raw.strip() else {}
            except ValueError:
                raise ApiError(400, "bad JSON")
            if not isinstance(body, dict):
                raise ApiError(400, "JSON body must be an object")
            with self.store.lock:
                code, reply = route(self.store, query, body)
                out = json.dumps(reply, ensure_ascii=False).encode("utf-8")
        except ApiError as e:
            code, out = e.code, json.dumps(e.body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    do_GET = do_POST = do_PUT = do_DELETE = handle_any


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the eScience web server.")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--data", help="JSON file with students, lectures, payments, evaluations, marks")
    args = ap.parse_args()
    data = None
    if args.data:
        with open(args.data, encoding="utf-8") as f:
            data = json.load(f)
    Handler.store = Store(data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d/api/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
