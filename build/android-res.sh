#!/bin/bash
# Links a module's Android resources with Debian's aapt and puts the androidx AARs' classes
# on the class path. Usage: android-res.sh <module dir> [extra aapt arguments]
set -e
cd "$1"; shift
[ -f src/main/AndroidManifest.xml ] || exit 0  # the reactor's own pom
ARGS=() CUSTOM= RES_ARGS=() PACKAGES=()
set -- $*
while [ $# -gt 0 ]; do
  case "$1" in
    --custom-package) CUSTOM=$2; ARGS+=("$1" "$2"); shift;;
    --extra-packages) PACKAGES+=("$2"); shift;;
    *) ARGS+=("$1");;
  esac; shift
done
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/libres
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir=$T/aars/$name
  rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
  PACKAGES+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
  case "$name" in material-*|constraintlayout-*) continue;; esac  # classes only, for a view no screen shows
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    rm -rf $T/libres/$name; cp -r "$dir/res" $T/libres/$name
    # aapt v1 cannot read these two forms
    find $T/libres/$name -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
    RES_ARGS+=(-S $T/libres/$name)
  fi
done
for aar in $T/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  dir=$T/test-aars/$(basename "$aar" .aar); rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
  unzip -q -o "$dir/classes.jar" -d $T/test-classes
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -A src/main/assets -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  ${EXTRA:+--extra-packages $EXTRA} "${ARGS[@]}"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
${CUSTOM:+android_custom_package=$CUSTOM}
PROPS
