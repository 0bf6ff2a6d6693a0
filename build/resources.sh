#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and makes R and the resource apk with Debian's aapt.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  for aar in $T/aar-files/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar/$scope/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir" -x 'jni/*'
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
      done
      # aapt v1 wants <item type="id"> where newer tools write <id>.
      [ -d "$dir/res/values" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$dir"/res/values/*.xml
    fi
  done
done

# android:lStar (API 31) is unknown to the API 29 framework-res: declare it with its API 35 id.
shim=$T/shim
mkdir -p $shim/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $shim/AndroidManifest.xml
cat > $shim/res/values/attrs.xml <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M $shim/AndroidManifest.xml -S $shim/res -F $shim/android-shim.apk

rm -f $T/res/resources.ap_
args=() packages=()
for dir in $T/aar/main/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p $T/generated-sources/r $T/res
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I $FW -I $shim/android-shim.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/res/resources.ap_ 2>&1 | grep -v 'ResTable_typeSpec entry count inconsistent' || true
[ -s $T/res/resources.ap_ ] || { echo "aapt failed"; exit 1; }

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/res/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.obnoria.woodpecker
PROPS
