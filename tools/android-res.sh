#!/usr/bin/env bash
# Makes R and the resource apk with Debian's aapt, and puts every AAR's classes on the classpath.
# $1: Maven's target directory (maven-dependency-plugin copies the AARs to $1/aars).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
packages=()
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && unzip -qo "$file")
    # an AAR's classes go where both compilers and the tests read classes
    [ -f "$aar/classes.jar" ] && (cd "$target/classes" && unzip -qqo "$aar/classes.jar" -x 'META-INF/*')
    for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && (cd "$target/classes" && unzip -qqo "$jar" -x 'META-INF/*'); done
    # Debian's aapt knows ids declared as <item type="id">, not as <id>
    [ -d "$aar/res" ] && res+=(-S "$aar/res") && find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" "${res[@]}" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
find "$gen" -name R.java -print0 | xargs -0 javac -nowarn -d "$target/classes"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=vn.talnora.efsdk
PROPS
