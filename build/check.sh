#!/bin/bash
# Finds the files of src/main/java that don't compile yet, with those that need them, by compiling with javac and dropping
# each file that fails until the rest compiles. It prints the dropped files; the errors are in $W/errors-<round>.log.
#   build/check.sh [--all] [--write] [FILE...]
# It starts from build/excluded.txt less the FILEs given (paths under src/main/java), or from no file with --all;
# --write puts the result in build/excluded.txt. It needs one Maven build first, in BUILD (default /tmp/b):
#   mvn -B -q verify -DskipTests -DbuildRoot=/tmp/b
set -e
cd "$(dirname "$0")/.."
B=${BUILD:-/tmp/b}; W=${CHECK_DIR:-/tmp/check-$$}; all=; write=; keep=()
for a in "$@"; do case $a in --all) all=1;; --write) write=1;; *) keep+=("${a#src/main/java/}");; esac; done
rm -rf "$W"; mkdir -p "$W/stubs" "$W/classes"
cp="$(cat "$B/cp-libs.txt" 2>/dev/null || mvn -q -B dependency:build-classpath -pl android-libs -Dmdep.outputFile="$B/cp-libs.txt" >/dev/null && cat "$B/cp-libs.txt")"
cp="$cp:$B/android-libs/android-libs-1.jar:$(ls ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar)"
find stubs/src/main/java -name '*.java' > "$W/stubs.txt"
javac -nowarn -encoding UTF-8 -proc:none -d "$W/stubs" -cp "$cp" @"$W/stubs.txt" 2>&1 | grep -v '^Note:' || true
[ -n "$(ls -A "$W/stubs")" ] || { echo "stubs don't compile"; exit 1; }
bash build/resources.sh "$W" "$B/android-libs" || { echo "aapt failed"; exit 1; }
touch "$W/out.txt"
[ -z "$all" ] && { sort -u build/excluded.txt; } | grep -vxF -f <(printf '%s\n' "${keep[@]}" ) > "$W/out.txt" || true
round=0
while :; do
  round=$((round+1))
  (cd src/main/java && find . -name '*.java' | sed 's|^\./||' | sort) | grep -vxF -f "$W/out.txt" | sed 's|^|src/main/java/|' > "$W/files.txt" || true
  find "$W/generated-sources/r" -name '*.java' >> "$W/files.txt"
  rm -rf "$W/classes"; mkdir -p "$W/classes"
  if javac -nowarn -encoding UTF-8 -proc:none -Xmaxerrs 100000 -implicit:none -d "$W/classes" -cp "$cp:$W/stubs" @"$W/files.txt" > "$W/errors-$round.log" 2>&1; then break; fi
  grep -o '^src/main/java/[^:]*\.java' "$W/errors-$round.log" | sed 's|^src/main/java/||' | sort -u > "$W/bad.txt"
  [ -s "$W/bad.txt" ] || { echo "errors outside src/main/java:"; head -30 "$W/errors-$round.log"; exit 1; }
  echo "round $round: $(wc -l < "$W/bad.txt") files fail"
  cat "$W/bad.txt" >> "$W/out.txt"; sort -u -o "$W/out.txt" "$W/out.txt"
done
echo "compiles: $(grep -c 'src/main/java' "$W/files.txt") files; left out: $(wc -l < "$W/out.txt") (list: $W/out.txt, errors: $W/errors-*.log)"
for f in "${keep[@]}"; do grep -qxF "$f" "$W/out.txt" && echo "still out: $f" || true; done
[ -n "$write" ] && cp "$W/out.txt" build/excluded.txt
exit 0
