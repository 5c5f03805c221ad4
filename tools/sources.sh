#!/usr/bin/env bash
# Copies src/main/java into $OUT less the files named in $EXCLUDED (pom.xml's build.excluded:
# the first commit's files that are not in the build, one path a line, relative to
# src/main/java), so that kapt, kotlinc and javac all compile the same set.
set -euo pipefail
: "${BASEDIR:?}" "${OUT:?}"
rm -rf "$OUT"; mkdir -p "$OUT"
list=$(mktemp)
printf '%s\n' "${EXCLUDED:-}" | sed -e 's/^[[:space:]]*//' -e 's/[[:space:]]*$//' | grep -v '^$' > "$list" || true
( cd "$BASEDIR/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort ) \
  | { grep -vxF -f "$list" || true; } | while read -r f; do
    mkdir -p "$OUT/$(dirname "$f")"; cp "$BASEDIR/src/main/java/$f" "$OUT/$f"
  done
missing=$(cd "$BASEDIR/src/main/java" && while read -r f; do [ -f "$f" ] || echo "$f"; done < "$list")
rm -f "$list"
[ -z "$missing" ] || { echo "sources.sh: build.excluded names files that do not exist: $missing" >&2; exit 1; }
echo "sources.sh: $(find "$OUT" -type f | wc -l) source files in the build"
