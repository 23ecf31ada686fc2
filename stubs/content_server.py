#!/usr/bin/env python3
"""Stands in for Lawhi's content server (https://content.example/api/v1), on 127.0.0.1 only.

POST /api/v1/auth/register {"display_name"} -> {"token"}
GET  /api/v1/releases/latest -> {"version", "sha256", "path"}   (Bearer token)
GET  /api/v1/releases/<version>/content.db                      (Bearer token)
The release is built at start from src/main/sql/content.sql with release_version 2 and one more surah.
Run: python3 stubs/content_server.py --port 8765 (0 picks a free port, printed on start);
the app then takes -Dlawhi.api=http://127.0.0.1:<port>/api/v1
"""
import argparse, hashlib, json, secrets, sqlite3, tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path

ROOT = Path(__file__).resolve().parent.parent
BASE = "/api/v1/"
VERSION = 2
# Real surahs (id, name, ayah count); the first one the seed lacks is added.
EXTRA_SURAHS = [(112, "الإخلاص", 4), (113, "الفلق", 5), (114, "الناس", 6)]
TOKENS = set()


def build_release():
    path = Path(tempfile.mkdtemp()) / "content.db"
    db = sqlite3.connect(path)
    db.executescript((ROOT / "src/main/sql/content.sql").read_text(encoding="utf-8"))
    db.execute("UPDATE metadata SET value=? WHERE key='release_version'", (str(VERSION),))
    have = {row[0] for row in db.execute("SELECT id FROM surah")}
    db.execute("INSERT INTO surah(id,name_ar,ayah_count) VALUES (?,?,?)", next(s for s in EXTRA_SURAHS if s[0] not in have))
    db.commit()
    db.close()
    return path.read_bytes()


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, kind="application/json; charset=utf-8"):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        if self.path != BASE + "auth/register":
            return self.reply(404, {"message": "المسار غير موجود"})
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        if not str(body.get("display_name", "")).strip():
            return self.reply(400, {"message": "اسم العرض مطلوب"})
        token = secrets.token_hex(16)
        TOKENS.add(token)
        self.reply(200, {"token": token})

    def do_GET(self):
        if self.headers.get("Authorization", "").removeprefix("Bearer ") not in TOKENS:
            return self.reply(401, {"message": "رمز الدخول غير صالح"})
        if self.path == BASE + "releases/latest":
            self.reply(200, {"version": VERSION, "sha256": SHA256, "path": f"releases/{VERSION}/content.db"})
        elif self.path == BASE + f"releases/{VERSION}/content.db":
            self.reply(200, RELEASE, "application/octet-stream")
        else:
            self.reply(404, {"message": "المسار غير موجود"})


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    args = parser.parse_args()
    RELEASE = build_release()
    SHA256 = hashlib.sha256(RELEASE).hexdigest()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"content server on 127.0.0.1:{server.server_address[1]}", flush=True)
    server.serve_forever()
