#!/usr/bin/env python3
"""Stand-in for the vision AI service (Gemini generateContent) that ai/GeminiVisionApi calls.

Not the real model: a small local server, Python standard library only, answering in the real
API's request and response shapes. Its chart analysis is built from the request it gets: the
symbol from the prompt ("Symbol: XAUUSD"), every figure derived from the bytes of the image.

    python3 stubs/vision/server.py PORT [API_KEY]

Endpoint: POST /v1beta/models/<model>:generateContent, key in the x-goog-api-key header or ?key=.
Without a key: 403 PERMISSION_DENIED; with API_KEY given and another key sent: 400 INVALID_ARGUMENT.
"""
import base64
import binascii
import hashlib
import json
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PATTERNS = ["Double Bottom", "Double Top", "Ascending Triangle", "Descending Triangle",
            "Bull Flag", "Bear Flag", "Head and Shoulders", "Rising Wedge", "Falling Wedge",
            "Channel", "Engulfing Candle", "Pin Bar"]
TIMEFRAMES = ["M5", "M15", "M30", "H1", "H4", "D1"]


def analyse(symbol, image):
    """Chart figures from the image bytes: the brightness of the right half against the left half
    gives the trend, the spread of the bytes the confidence, their digest the price levels."""
    half = len(image) // 2
    left = sum(image[:half]) / max(half, 1)
    right = sum(image[half:]) / max(len(image) - half, 1)
    drift = right - left
    digest = hashlib.sha256(image).digest()
    if drift > 1.0:
        trend, bias = "BULLISH", "Bullish"
    elif drift < -1.0:
        trend, bias = "BEARISH", "Bearish"
    else:
        trend, bias = "RANGING", "Neutral"
    mean = sum(image) / len(image)
    spread = (sum((b - mean) ** 2 for b in image) / len(image)) ** 0.5
    confidence = max(40, min(95, 40 + int(abs(drift) * 4) + int(spread) % 20))

    price = 1.0 + int.from_bytes(digest[:4], "big") % 300000 / 100.0
    width = price * (0.004 + digest[4] % 20 / 1000.0)
    support, resistance = price - width, price + width
    result = {
        "trend": trend,
        "confidence": confidence,
        "patterns": [PATTERNS[d % len(PATTERNS)] for d in sorted(set(digest[5:5 + digest[6] % 3]))],
        "support": "%.2f" % support,
        "resistance": "%.2f" % resistance,
        "bias": bias,
        "timeframe": TIMEFRAMES[digest[7] % len(TIMEFRAMES)],
        "entry": None, "stopLoss": None, "takeProfit": None, "rrRatio": None,
        "strategy": "%s is ranging between %.2f and %.2f: wait for a breakout." % (symbol, support, resistance),
    }
    if trend != "RANGING":
        risk = width * 0.5
        reward = risk * (1.5 + digest[8] % 3 * 0.5)
        sign = 1 if trend == "BULLISH" else -1
        result.update({
            "entry": "%.2f" % price,
            "stopLoss": "%.2f" % (price - sign * risk),
            "takeProfit": "%.2f" % (price + sign * reward),
            "rrRatio": "1:%.1f" % (reward / risk),
            "strategy": "%s %s from %.2f, stop beyond %s at %.2f." % (
                "Buy" if sign > 0 else "Sell", symbol, price,
                "support" if sign > 0 else "resistance", price - sign * risk),
        })
    return result


class Handler(BaseHTTPRequestHandler):
    api_key = None

    def error(self, code, status, message):
        self.answer(code, {"error": {"code": code, "message": message, "status": status}})

    def answer(self, code, obj):
        data = json.dumps(obj).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        url = urlparse(self.path)
        match = re.fullmatch(r"/v1beta/models/([\w.\-]+):generateContent", url.path)
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length)
        if not match:
            return self.error(404, "NOT_FOUND", "Method not found.")
        key = self.headers.get("x-goog-api-key") or parse_qs(url.query).get("key", [""])[0]
        if not key:
            return self.error(403, "PERMISSION_DENIED", "Method doesn't allow unregistered callers.")
        if self.api_key and key != self.api_key:
            return self.error(400, "INVALID_ARGUMENT", "API key not valid. Please pass a valid API key.")
        try:
            body = json.loads(raw)
            parts = [p for c in body["contents"] for p in c["parts"]]
            prompt = " ".join(p.get("text", "") for p in parts)
            inline = [p.get("inline_data") or p.get("inlineData") for p in parts]
            image = base64.b64decode([i for i in inline if i][0]["data"], validate=True)
        except (ValueError, KeyError, IndexError, TypeError, binascii.Error):
            return self.error(400, "INVALID_ARGUMENT", "Request must hold a text part and an inline image.")
        if not image:
            return self.error(400, "INVALID_ARGUMENT", "The image is empty.")
        found = re.search(r"Symbol:\s*(\S+)", prompt)
        result = analyse(found.group(1) if found else "UNKNOWN", image)

        text = json.dumps(result)
        config = body.get("generationConfig") or {}
        if config.get("responseMimeType") != "application/json":
            text = "```json\n" + text + "\n```"
        self.answer(200, {
            "candidates": [{"content": {"parts": [{"text": text}], "role": "model"},
                            "finishReason": "STOP", "index": 0}],
            "usageMetadata": {"promptTokenCount": len(prompt.split()) + 258,
                              "candidatesTokenCount": len(text.split()),
                              "totalTokenCount": len(prompt.split()) + 258 + len(text.split())},
            "modelVersion": match.group(1),
        })

    def log_message(self, fmt, *args):
        sys.stderr.write("vision: " + fmt % args + "\n")


if __name__ == "__main__":
    Handler.api_key = sys.argv[2] if len(sys.argv) > 2 else None
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("vision stand-in on port %d" % server.server_port, flush=True)
    server.serve_forever()
