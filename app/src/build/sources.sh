#!/bin/bash
# Links the first commit's sources (../src/main/java) into target/included-sources, leaving out
# those that excluded-sources.txt names (a path under src/main/java, or a folder ending in /).
# That list is the one place that says which files are not yet in the build.
set -euo pipefail
cd "$(dirname "$0")/../.."
SRC=$(cd ../src/main/java && pwd)
OUT=target/included-sources
rm -rf "$OUT"; mkdir -p "$OUT"
grep -vE '^\s*(#|$)' excluded-sources.txt | sed 's/[[:space:]].*//' > target/excluded.lst || true
(cd "$SRC" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##') | sort > target/all-sources.lst
python3 - "$SRC" "$OUT" <<'PY'
import os, sys
src, out = sys.argv[1], sys.argv[2]
ex = [l.strip() for l in open('target/excluded.lst') if l.strip()]
dirs = tuple(e for e in ex if e.endswith('/')); files = set(e for e in ex if not e.endswith('/'))
n = 0
for rel in open('target/all-sources.lst').read().split():
    if rel in files or rel.startswith(dirs):
        continue
    dst = os.path.join(out, rel); os.makedirs(os.path.dirname(dst), exist_ok=True)
    os.symlink(os.path.join(src, rel), dst); n += 1
print(f"sources: {n} files in the build, {len(ex)} exclusion entries")
PY
