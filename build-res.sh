#!/usr/bin/env bash
# Unpacks the AARs, links the app's and the libraries' resources with aapt (v1) and writes R and
# the resource APK that Robolectric loads. Run by Maven (antrun) in generate-sources.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=com.onesignal
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  d="$T/aar/$n"
  mkdir -p "$d"
  (cd "$d" && jar xf "../../../$f")
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$T/android-14" \
  "${res[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$pkgs"
