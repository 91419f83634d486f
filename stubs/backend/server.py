#!/usr/bin/env python3
"""Stand-in for the app's backend (https://backend.example/ in the code), for tests and local runs.

A small replacement server, Python standard library only. It answers the paths of
api/ApiService.kt from the data in data.json beside it (users, products with API codes,
symbols, signals, app version): sign-in and register against its users, product, symbol and
signal look-ups by API code or product id, and the app version. Registered users live in
memory for the life of the process.

Every licence check refuses: validate, refresh, look-ups by licence key and signals with
licence validation. This server holds no licences and knows no key that passes.

Usage: python3 server.py PORT [DATA_JSON]
"""
import json
import os
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
LICENCE_REFUSED = "License key is not valid"

data = {}
lock = threading.Lock()


def product_by_code(code):
    return next((p for p in data["products"] if p["apiCode"] == code), None)


def product_by_id(product_id):
    return next((p for p in data["products"] if str(p["id"]) == product_id), None)


def product_images(product):
    return {
        "productId": product["id"],
        "productName": product["name"],
        "productDescription": product["description"],
        "mainImage": product["mainImage"],
        "logo": product["logo"],
        "platform": product["platform"],
    }


def product_signals(product):
    fields = ("id", "signal_id", "symbol", "type", "price", "tp", "sl", "lots", "comment", "created_at", "updated_at")
    signals = [s for s in data["signals"] if s["product_id"] == product["id"]]
    return [{k: s[k] for k in fields} for s in sorted(signals, key=lambda s: s["created_at"])]


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body):
        payload = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def fail(self, status, message):
        self.reply(status, {"success": False, "error": message})

    def read_body(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        if "json" in (self.headers.get("Content-Type") or ""):
            try:
                return json.loads(raw or "{}")
            except ValueError:
                return {}
        return {k: v[0] for k, v in parse_qs(raw).items()}

    def route(self):
        url = urlparse(self.path)
        parts = [unquote(p) for p in url.path.strip("/").split("/")]
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        return parts, query

    def do_GET(self):
        parts, query = self.route()
        with lock:
            if parts == ["api", "app", "version"]:
                return self.reply(200, data["app_version"])
            if parts == ["api", "signals"]:
                product = product_by_code(query.get("api_key", ""))
                if product is None:
                    return self.fail(401, "Invalid API key")
                return self.reply(200, {"success": True, "signals": product_signals(product)})
            if parts == ["api", "signals", "validated"]:
                if product_by_code(query.get("api_key", "")) is None:
                    return self.fail(401, "Invalid API key")
                return self.fail(403, LICENCE_REFUSED)
            if len(parts) == 4 and parts[:2] in (["api", "signals"], ["api", "products"], ["api", "symbols"]):
                kind, by, value = parts[1], parts[2], parts[3]
                if by == "license":
                    return self.fail(403, LICENCE_REFUSED)
                product = product_by_code(value) if by == "code" else product_by_id(value) if by == "product" else None
                if product is None:
                    return self.fail(404, "Product not found")
                if kind == "signals":
                    return self.reply(200, {"success": True, "signals": product_signals(product)})
                if kind == "products":
                    return self.reply(200, product_images(product))
                return self.reply(200, {"success": True, "symbols": product["symbols"]})
        self.fail(404, "Not found")

    def do_POST(self):
        parts, _ = self.route()
        body = self.read_body()
        with lock:
            if parts == ["api", "auth", "login"]:
                email = str(body.get("email", "")).strip().lower()
                user = next((u for u in data["users"] if u["email"].lower() == email), None)
                if user is None:
                    return self.fail(404, "Account not found")
                if user["password"] != body.get("password"):
                    return self.fail(401, "Invalid email or password")
                return self.reply(200, {
                    "success": True,
                    "userId": user["id"],
                    "token": secrets.token_hex(16),
                    "user": {"name": user["name"], "email": user["email"]},
                })
            if parts == ["api", "auth", "register"]:
                fields = {k: str(body.get(k, "")).strip() for k in ("name", "email", "password", "mentorId")}
                if not all(fields.values()):
                    return self.fail(400, "All fields are required")
                if any(u["email"].lower() == fields["email"].lower() for u in data["users"]):
                    return self.fail(409, "Email is already registered")
                user = dict(fields, id=max((u["id"] for u in data["users"]), default=0) + 1)
                data["users"].append(user)
                return self.reply(201, {"success": True, "userId": user["id"],
                                        "user": {"name": user["name"], "email": user["email"]}})
            if parts in (["api", "license", "validate"], ["api", "license", "refresh"]):
                return self.reply(200, {
                    "valid": False,
                    "message": LICENCE_REFUSED,
                    "requiresSubscription": False,
                    "subscriptionActive": False,
                })
        self.fail(404, "Not found")

    def log_message(self, fmt, *args):
        sys.stderr.write("backend stand-in: " + fmt % args + "\n")


def main():
    if len(sys.argv) < 2:
        sys.exit("usage: server.py PORT [DATA_JSON]")
    with open(sys.argv[2] if len(sys.argv) > 2 else DATA_FILE) as f:
        data.update(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("backend stand-in on port %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
