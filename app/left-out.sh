#!/bin/bash
# Recomputes the files that the default build leaves out (the block between the LEFT-OUT markers in
# app/pom.xml): starting from every file of src/main/java, it compiles, leaves out each file with an
# error and compiles again, until what is left compiles. Usage: bash app/left-out.sh [BUILD_DIR]
cd "$(dirname "$0")/.." || exit 1
dir=$(realpath -m "${1:-app/target}")
mkdir -p "$dir"
: > "$dir/left-out.txt"
write_pom() {
  python3 - "$dir/left-out.txt" <<'PY'
import sys
names = sorted(set(l.strip() for l in open(sys.argv[1]) if l.strip()))
p = open('app/pom.xml').read()
a = p.index('<!-- LEFT-OUT-START -->') + len('<!-- LEFT-OUT-START -->\n')
b = p.index('                    <!-- LEFT-OUT-END -->')
p = p[:a] + ''.join(f'                    <exclude name="{n}"/>\n' for n in names) + p[b:]
open('app/pom.xml', 'w').write(p)
PY
}
for round in $(seq 1 40); do
  write_pom
  mvn -B -o -pl app compile -Djavac.fail=false -Dbuild.dir="$dir" > "$dir/left-out.log" 2>&1
  grep -E '^\[ERROR\] (file://)?/[^ ]*included-src/[^ ]+\.(java|kt)' "$dir/left-out.log" \
    | sed -E 's#^\[ERROR\] (file://)?[^ ]*included-src/##; s#^([^:]+\.(java|kt)).*#\1#' | sort -u > "$dir/bad.txt"
  echo "round $round: $(wc -l < "$dir/left-out.txt") left out, $(wc -l < "$dir/bad.txt") more with errors"
  if [ ! -s "$dir/bad.txt" ]; then
    grep -q 'BUILD SUCCESS' "$dir/left-out.log" && exit 0
    echo "build failed without a file error: see $dir/left-out.log"; exit 1
  fi
  cat "$dir/bad.txt" >> "$dir/left-out.txt"
done
