#!/usr/bin/env bash
# Unpacks the support-library .aar files and runs Debian's aapt to make R.java and the resource package.
set -euo pipefail
repo="$1"; t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-config/com/android/tools $t/aar
res=""; pkgs=""
for a in $t/aars/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar); mkdir -p "$d"
  (cd "$d" && jar xf "$(realpath ../../../"$a")")
  [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "../../$d/classes.jar")
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="${pkgs:+$pkgs:}$p"
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -J $t/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res $([ -d stubs/res ] && echo "-S stubs/res") $res \
  $([ -d src/main/assets ] && echo "-A src/main/assets") -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > $t/test-config/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.learn.languages.x
P
m="$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar"
[ -f "$m" ] && (cd $t/aar && jar xf "$m" classes.jar) || true
