#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, stages the app's resources for
# Debian's aapt, generates R for the app and every library package, and writes Robolectric's config.
set -euo pipefail
APP_PKG="$1"
ROOT="$(pwd)"
T="$ROOT/target"
# Files kept out of the build (see README).
OUT_OF_BUILD='nastaaleeq/dao/NoteDataBase|nastaaleeq/view/EmptyCardView|nastaaleeq/view/MasterNoteCardView'

if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

rm -rf "$T/aars" "$T/res-staged" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # $1 = aar list file, $2 = classes dir
  local list="$1" dest="$2"
  [ -s "$list" ] || return 0
  { tr ':' '\n' < "$list"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    local name; name=$(basename "$aar" .aar)
    local dir="$T/aars/$name"
    mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$dest" && unzip -qo "$dir/classes.jar"); fi
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && (cd "$dest" && unzip -qo "$j"); done
    echo "$dir" >> "$T/aars/order.txt"
  done
}
: > "$T/aars/order.txt"
unpack "$T/aar-main.txt" "$T/classes"
: > "$T/aars/test-order.txt"; mv "$T/aars/order.txt" "$T/aars/main-order.txt"
unpack "$T/aar-test.txt" "$T/test-classes"

# Library resources (dependents before dependencies: reverse of resolution order is close enough
# with --auto-add-overlay) and packages.
RES_ARGS=(); PKGS=()
while read -r dir; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); PKGS+=("$pkg"); fi
done < "$T/aars/main-order.txt"
PKGS+=("ocr.library.android.core")

# Stage the app's resources: aapt1 knows no navigation type and wants ids declared first.
S="$T/res-staged"
cp -r "$ROOT/src/main/res" "$S"
mkdir -p "$S/xml" "$S/values"
if [ -d "$S/navigation" ]; then mv "$S"/navigation/*.xml "$S/xml/"; rmdir "$S/navigation"; fi
{ grep -rl '@navigation/' "$S" || true; } | xargs -r sed -i 's#@navigation/#@xml/#g'
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$S" | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$S/values/zz_ids.xml"

aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 29 \
  -M "$ROOT/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$S" "${RES_ARGS[@]}" -A "$ROOT/src/main/assets" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"

# R.navigation = R.xml ids, for each generated R.
find "$T/generated-sources/r" -name R.java | while read -r r; do
  python3 - "$r" <<'PY'
import re, sys
p = sys.argv[1]; s = open(p).read()
m = re.search(r'public static final class xml \{(.*?)\n    \}', s, re.S)
if m and 'class navigation' not in s:
    s = s.replace(m.group(0), m.group(0) + '\n    public static final class navigation {' + m.group(1) + '\n    }', 1)
    open(p, 'w').write(s)
PY
done

# Kotlin compiler's source list (Kotlin and Java together), less the files kept out of the build.
{ find "$ROOT/src/main/java" "$ROOT/stubs" "$T/generated-sources/r" -name '*.kt' -o -name '*.java' 2>/dev/null | grep -vE "$OUT_OF_BUILD" || true; } > "$T/kotlin-sources.txt"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$APP_PKG
PROPS
