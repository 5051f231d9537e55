#!/bin/bash
# Unpacks the AARs that Maven resolved (paths in target/aar-*.txt): their classes into target/classes
# (test-only ones into target/test-classes), then aapt makes R and the resource apk from their res.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
res=""
for scope in compile test; do
  for a in $(tr ':' ' ' < $t/aar-$scope.txt); do
    d=$t/aar/$(basename "$a" .aar)
    [ $scope = test ] && [ -d "$d" ] && continue
    out=$t/classes; [ $scope = test ] && out=$t/test-classes
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
    [ $scope = compile ] && [ -d "$d/res" ] && res="$res -S $d/res"
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages androidx.appcompat:androidx.core:androidx.appcompat.resources -F $t/resources.ap_
