#!/usr/bin/env python3
"""Stand-in for the Yoco Checkout API (https://payments.yoco.com/api/), for tests and local runs.

A small replacement server, Python standard library only. POST /api/checkouts with a Bearer
secret key and {amount, currency, successUrl, cancelUrl, failureUrl, metadata} creates a
checkout and answers its id and redirectUrl, the hosted payment page served here. That page
never takes a payment: "Pay" declines and sends the browser to the checkout's failureUrl,
"Cancel" sends it to the cancelUrl. No checkout here ever reaches the paid state.

Usage: python3 server.py PORT
"""
import html
import json
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse

checkouts = {}
lock = threading.Lock()
PAGE = """<!DOCTYPE html>
<html><head><meta name="viewport" content="width=device-width"><title>Checkout</title></head>
<body>
<h2>%(item)s</h2>
<p>Amount: %(currency)s %(amount).2f</p>
<form method="post" action="/checkout/%(id)s/pay"><button type="submit">Pay</button></form>
<form method="post" action="/checkout/%(id)s/cancel"><button type="submit">Cancel</button></form>
</body></html>
"""


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, content_type="application/json"):
        payload = body.encode() if isinstance(body, str) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def redirect(self, location):
        self.send_response(303)
        self.send_header("Location", location)
        self.send_header("Content-Length", "0")
        self.end_headers()

    def parts(self):
        return urlparse(self.path).path.strip("/").split("/")

    def do_GET(self):
        parts = self.parts()
        with lock:
            checkout = checkouts.get(parts[-1]) if len(parts) in (2, 3) else None
            if parts[:2] == ["api", "checkouts"] and checkout:
                return self.reply(200, checkout)
            if parts[0] == "checkout" and len(parts) == 2 and checkout:
                page = PAGE % {
                    "id": checkout["id"],
                    "item": html.escape(str(checkout["metadata"].get("itemName", "Payment"))),
                    "currency": checkout["currency"],
                    "amount": checkout["amount"] / 100.0,
                }
                return self.reply(200, page, "text/html; charset=utf-8")
        self.reply(404, {"errorCode": "not_found", "description": "Not found"})

    def do_POST(self):
        parts = self.parts()
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        with lock:
            if parts == ["api", "checkouts"]:
                auth = self.headers.get("Authorization") or ""
                if not auth.startswith("Bearer ") or not auth[7:].strip():
                    return self.reply(401, {"errorCode": "unauthorized", "description": "Missing secret key"})
                try:
                    body = json.loads(raw or b"{}")
                except ValueError:
                    body = {}
                amount = body.get("amount")
                if not isinstance(amount, int) or amount <= 0 or body.get("currency") != "ZAR":
                    return self.reply(400, {"errorCode": "invalid_request",
                                            "description": "amount (cents) and currency ZAR are required"})
                checkout_id = "ch_" + secrets.token_hex(8)
                host = self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1]
                checkouts[checkout_id] = {
                    "id": checkout_id,
                    "status": "created",
                    "amount": amount,
                    "currency": "ZAR",
                    "redirectUrl": "http://%s/checkout/%s" % (host, checkout_id),
                    "successUrl": body.get("successUrl"),
                    "cancelUrl": body.get("cancelUrl"),
                    "failureUrl": body.get("failureUrl"),
                    "metadata": body.get("metadata") or {},
                }
                return self.reply(200, checkouts[checkout_id])
            checkout = checkouts.get(parts[1]) if len(parts) == 3 and parts[0] == "checkout" else None
            if checkout and parts[2] == "pay":
                checkout["status"] = "failed"
                return self.redirect(checkout["failureUrl"] or "/checkout/%s" % checkout["id"])
            if checkout and parts[2] == "cancel":
                checkout["status"] = "cancelled"
                return self.redirect(checkout["cancelUrl"] or "/checkout/%s" % checkout["id"])
        self.reply(404, {"errorCode": "not_found", "description": "Not found"})

    def log_message(self, fmt, *args):
        sys.stderr.write("yoco stand-in: " + fmt % args + "\n")


def main():
    if len(sys.argv) < 2:
        sys.exit("usage: server.py PORT")
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("yoco stand-in on port %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
