# Unpacks the AARs that Maven copied (classes to the class path, res for aapt), then makes R and
# the resource apk with Debian's aapt and tells Robolectric where they are.
set -e
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-x
res=() pkgs=()
for aar in $t/aar-test/*.aar; do
  n=$(basename "$aar" .aar) x=$t/aar-x/$n
  [ -f "$t/aar/$n.aar" ] && out=$t/classes || out=$t/test-classes
  rm -rf "$x" && unzip -qo "$aar" -d "$x"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
  [ -d "$x/res" ] && res+=(-S "$x/res") && pkgs+=($(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2))
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/app.apk --extra-packages "$extra"
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.apk
android_custom_package=app.kaincart
EOF
