"""Stand-in for the volunteering portal's server, which can't be had here.

Serves the calls the app makes, from portal.json beside this file and from per-user state kept
in memory: sign-in and sign-out, the event list with its filters and counts, and the register
and attended toggles. Usage: python3 stubs/portal_server.py PORT (0 takes a free port); it
prints the port it listens on.
"""
import json
import os
import secrets
import sys
from datetime import datetime, timezone
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "portal.json")) as f:
    DATA = json.load(f)
EVENTS = {event["id"]: event for event in DATA["events"]}
PASSWORDS = {user["username"]: user["password"] for user in DATA["users"]}
SESSIONS = {}  # session id -> {"user": username, "csrftoken": token}
STATE = {name: {"register": set(), "attended": set()} for name in PASSWORDS}


def parse_date(text):
    return datetime.strptime(text, "%Y-%m-%dT%H:%M:%SZ").replace(tzinfo=timezone.utc)


def event_json(event, user):
    return {
        "id": event["id"], "title": event["title"], "description": event["description"],
        "start_date": event["start_date"], "end_date": event["end_date"],
        "register": event["id"] in STATE[user]["register"],
        "attended": event["id"] in STATE[user]["attended"],
        "user": {"organization": {"title": event["organization"]}},
        "address": event["address"], "contact": event["contact"],
    }


def event_list(user, category):
    now = datetime.now(timezone.utc)
    groups = {
        "upcoming": [e for e in DATA["events"] if parse_date(e["start_date"]) > now],
        "register": [e for e in DATA["events"] if e["id"] in STATE[user]["register"]],
        "old": [e for e in DATA["events"] if parse_date(e["end_date"]) < now],
    }
    chosen = groups.get(category, DATA["events"])
    return {
        "count": {"upcoming_count": len(groups["upcoming"]), "register_count": len(groups["register"]),
                  "old_count": len(groups["old"])},
        "data": [event_json(e, user) for e in chosen],
    }


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body, cookies=()):
        payload = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        for name, value in cookies:
            self.send_header("Set-Cookie", "%s=%s; Path=/" % (name, value))
        self.end_headers()
        self.wfile.write(payload)

    def session(self):
        cookie = SimpleCookie(self.headers.get("Cookie", ""))
        return cookie["sessionid"].value if "sessionid" in cookie else None

    def handle_call(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        path, _, query = self.path.partition("?")
        if self.command == "POST" and path == "/api/v1/user/session":
            try:
                given = json.loads(body or b"{}")
            except ValueError:
                given = {}
            user = given.get("username")
            if not user or PASSWORDS.get(user) != given.get("password"):
                return self.answer(401, {"detail": "Invalid username/password."})
            sessionid, csrftoken = secrets.token_hex(16), secrets.token_hex(16)
            SESSIONS[sessionid] = {"user": user, "csrftoken": csrftoken}
            return self.answer(200, {"sessionid": sessionid, "csrftoken": csrftoken},
                               [("sessionid", sessionid), ("csrftoken", csrftoken)])

        sessionid = self.session()
        if sessionid not in SESSIONS:
            return self.answer(403, {"detail": "Authentication credentials were not provided."})
        session = SESSIONS[sessionid]
        if self.command != "GET" and self.headers.get("X-CSRFToken") != session["csrftoken"]:
            return self.answer(403, {"detail": "CSRF Failed: CSRF token missing or incorrect."})
        user = session["user"]

        if self.command == "DELETE" and path == "/api/v1/user/session":
            del SESSIONS[sessionid]
            return self.answer(200, {"detail": "Signed out."})
        if self.command == "GET" and path == "/api/v1/event/":
            params = dict(p.split("=", 1) for p in query.split("&") if "=" in p)
            return self.answer(200, event_list(user, params.get("filter")))
        parts = path.strip("/").split("/")
        if self.command == "POST" and parts[:3] == ["api", "v1", "event"] and len(parts) == 5 \
                and parts[3] in ("register", "attended"):
            event = EVENTS.get(int(parts[4])) if parts[4].isdigit() else None
            if event is None:
                return self.answer(404, {"detail": "Not found."})
            STATE[user][parts[3]] ^= {event["id"]}
            return self.answer(200, event_json(event, user))
        return self.answer(404, {"detail": "Not found."})

    do_GET = do_POST = do_DELETE = handle_call

    def log_message(self, format, *args):
        sys.stderr.write("portal: " + format % args + "\n")


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()
