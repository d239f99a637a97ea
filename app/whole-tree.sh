#!/bin/bash
# Compiles every file of src/main/java (the whole-tree profile) and prints the compile errors per
# file, then a count of files and errors per package. Usage: bash app/whole-tree.sh [BUILD_DIR]
# (BUILD_DIR, by default app/target, lets several checks of one checkout run at once.)
cd "$(dirname "$0")/.." || exit 1
dir=$(realpath -m "${1:-app/target}")
log=$dir/whole-tree.log
mkdir -p "$dir"
if [ -f aars/target/aar-classes.jar ]; then modules=(-pl app); else modules=(-pl app -am); fi
mvn -B -o -P whole-tree "${modules[@]}" process-classes -Dbuild.dir="$dir" > "$log" 2>&1
# javac: [ERROR] /abs/app/target/included-src/a/b/C.java:[l,c] msg ; kotlin: [ERROR] file:///abs/.../C.kt:l:c msg
grep -E '^\[ERROR\] (file://)?/[^ ]*included-src/[^ ]+\.(java|kt)' "$log" \
  | sed -E 's#^\[ERROR\] (file://)?[^ ]*included-src/##' | sort -u > "$dir/whole-tree-errors.txt"
echo "== errors per file"
sed -E 's#^([^:]+\.(java|kt)).*#\1#' "$dir/whole-tree-errors.txt" | sort | uniq -c | sort -k2
echo "== files and errors per package"
sed -E 's#^([^:]+)/[^/]+\.(java|kt).*#\1#' "$dir/whole-tree-errors.txt" | sort | uniq -c > /tmp/wt-errors.$$
sed -E 's#^([^:]+\.(java|kt)).*#\1#' "$dir/whole-tree-errors.txt" | sort -u | sed -E 's#/[^/]+$##' | sort | uniq -c > /tmp/wt-files.$$
join -1 2 -2 2 <(sort -k2 /tmp/wt-files.$$) <(sort -k2 /tmp/wt-errors.$$) | awk '{printf "%6d files %6d errors  %s\n", $2, $3, $1}'
echo "== total: $(sed -E 's#^([^:]+\.(java|kt)).*#\1#' "$dir/whole-tree-errors.txt" | sort -u | wc -l) files, $(wc -l < "$dir/whole-tree-errors.txt") errors (full log: $log)"
rm -f /tmp/wt-errors.$$ /tmp/wt-files.$$
