#!/bin/bash
# Run by Maven in generate-sources, after copy-dependencies has put the AARs in target/aar/{main,test}:
# unpacks each AAR's jars into target/classes (test AARs into target/test-classes) and makes R and
# target/BART.ap_ with Debian's aapt from the app's res, assets and manifest and the AARs' res.
set -e
cd "$(dirname "$0")/.."
res=() pkgs=""
for scope in main test; do
  out=target/classes; [ $scope = test ] && out=target/test-classes
  mkdir -p $out
  for aar in target/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d $out; done
    [ $scope = main ] && [ -d "$d/res" ] || continue
    # aapt v1 takes no <id name="x"/> in values XML
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1):
  done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "${pkgs}com.mobidevelop.spl" -F target/BART.ap_
