#!/bin/bash
# Run by Maven (pom.xml, generate-sources): unpacks the AARs that target/aars holds, puts their classes
# into target/classes, makes R for the app and for each library package with Debian's aapt, the
# resources APK that Robolectric reads, and the relocation rules for the synthetic views plugin.
set -e
T=$PWD/target; APP=com.braronix.naoli
mkdir -p $T/classes $T/tools $T/r
echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > $T/tools/jarjar.rules
res=()
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename $f .aar)
  rm -rf $d; mkdir -p $d; unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  # The support libraries redefine appcompat's attrs with other formats: their res stays out.
  if [ -d $d/res ] && [[ $d != */com.android.support.* ]]; then
    # aapt v1 rejects <id name/>, format= on android: attrs, and @id/ before its @+id/.
    find $d/res -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find $d/res -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S $d/res)
  fi
done
rm -rf $T/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -J $T/r -F $T/resources.ap_
R=$T/r/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' $R
# Each library's R reads the app's ids through its nested classes (getstatic resolves in the superclass).
for m in $T/aar/*/AndroidManifest.xml; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $m | head -1)
  [ -z "$p" ] || [ $p = $APP ] && continue
  mkdir -p $T/r/${p//.//}
  { echo "package $p; public final class R {"
    grep -o 'public static class [a-z]*' $R | while read -r _ _ _ c; do echo "public static final class $c extends $APP.R.$c {}"; done
    echo "}"; } > $T/r/${p//.//}/R.java
done
javac -nowarn --release 8 -d $T/classes $(find $T/r -name R.java)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP
P
