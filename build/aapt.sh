#!/usr/bin/env bash
# Unpacks the AAR dependencies (Maven puts none on a class path), puts their classes into
# target/classes (test-only AARs into target/test-classes), and runs Debian's aapt over the
# app's and the libraries' res/ to make R (with every library's R) and the resource apk.
set -euo pipefail
target=$1; pkg=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
main_list=$(tr ':' '\n' < "$target/aars-main.txt" | sort -u)
test_list=$(tr ':' '\n' < "$target/aars-test.txt" | sort -u)
res_args=(); pkgs=()
for aar in $test_list; do
  name=$(basename "$aar" .aar); dir=$aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1 dialect: <id name=".."/> items, format= on android: attrs in declare-styleable
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
    fi
  fi
  out=$target/test-classes
  grep -qxF "$aar" <<<"$main_list" && out=$target/classes
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# Material layouts name @id/x before any @+id/x: declare every id once.
ids=$target/ids-res/values; mkdir -p "$ids"
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$base/src/main/res" "$aars"/*/res 2>/dev/null | sed -E 's#@\+?id/##' | sort -u |
    sed -E 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$ids/ids.xml"
# android:lStar (core >= 1.7) is missing from Debian's framework-res: a one-attribute add-on.
lstar=$target/lstar; mkdir -p "$lstar/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$lstar/AndroidManifest.xml"
cat > "$lstar/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
fw=/usr/share/android-framework-res/framework-res.apk
aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -I "$fw" -F "$lstar/lstar.apk"
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vxF "$pkg" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -S "$target/ids-res" \
  -I "$fw" -I "$lstar/lstar.apk" -J "$target/generated-sources/r" -F "$target/app.ap_" \
  --extra-packages "$extra" 2> >(grep -v "ResourceType W" >&2)
