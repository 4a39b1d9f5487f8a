#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path (androidx.test's for the tests only) and compiles
# the app's resources with the AARs' into one package, making R for com.wx.one, com.wx.base and the AARs.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=(-S src/main/res)
pkgs=com.wx.base
for aar in $t/aars/*.aar; do
  d=${aar%.aar}/
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  out=$t/classes
  case "$d" in *monitor*|*espresso*) out=$t/test-classes ;; esac
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = $t/test-classes ] && continue
  [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ] && res+=(-S "$d"res)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$pkgs" -F $t/resources.ap_
