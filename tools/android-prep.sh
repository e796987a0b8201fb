#!/usr/bin/env bash
# Prepares an Android (AAR-based) build for plain Maven. Called by maven-antrun-plugin in generate-sources.
#   1. unzips every AAR that Maven resolved (lists written by dependency:build-classpath),
#   2. merges the classes.jar (+ libs/*.jar) of the main AARs into target/android-libs/android-libs.jar and of
#      the test-only AARs into target/android-libs/android-test-libs.jar; the pom passes these jars to kotlinc (-cp)
#      and to surefire (additionalClasspathElements) -- not as system-scoped dependencies, because Maven resolves
#      those (file must exist) before the first mojo of the build runs,
#   3. compiles app + library resources with aapt v1 into target/app.ap_ and generates R.java for the app
#      package and for every library package that has resources (same ids: --extra-packages),
#   4. writes com/android/tools/test_config.properties (read by Robolectric) into target/test-classes,
#   5. writes BuildConfig (DEBUG true only with ANDROID_DEBUG=true in the environment) for the app package.
# usage: android-prep.sh <project basedir> <build dir> <app package>
set -euo pipefail
BASEDIR=$(cd "${1:?basedir}" && pwd)
BUILD=${2:?build dir}
APP_PACKAGE=${3:?app package}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
AARS=$BUILD/aars
LIBS=$BUILD/android-libs
GEN=$BUILD/generated-sources/aapt
TEST_CLASSES=$BUILD/test-classes

command -v "$AAPT" >/dev/null || { echo "android-prep: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES not found (apt-get install android-framework-res)" >&2; exit 1; }

split() { tr ':' '\n' < "$1" | sed '/^$/d'; }
mapfile -t MAIN_AARS < <(split "$AARS/main-aars.txt")
mapfile -t ALL_AARS < <(split "$AARS/test-aars.txt")
declare -A IS_MAIN=()
for aar in "${MAIN_AARS[@]}"; do IS_MAIN[$aar]=1; done
TEST_AARS=()
for aar in "${ALL_AARS[@]}"; do [ -n "${IS_MAIN[$aar]:-}" ] || TEST_AARS+=("$aar"); done

aar_dir() { echo "$AARS/$(basename "$1" .aar)"; }

# --- 1+2: unpack AARs and merge their classes into two jars (skipped when the AAR lists did not change) ---
STAMP=$(cat "$AARS/main-aars.txt" "$AARS/test-aars.txt" "$0" | sha1sum | cut -c1-40)
if [ "$(cat "$LIBS/.stamp" 2>/dev/null)" != "$STAMP" ]; then
  rm -rf "$LIBS/main" "$LIBS/test"; mkdir -p "$LIBS/main" "$LIBS/test"
  for aar in "${ALL_AARS[@]}"; do
    dir=$(aar_dir "$aar"); rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    EXCLUDE=('META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*')
    if [ -n "${IS_MAIN[$aar]:-}" ]; then dest=$LIBS/main; else
      dest=$LIBS/test
      # androidx.test:monitor 1.8 is built with Kotlin 2.x: Kotlin 1.7's compiler (with -Xskip-metadata-version-check)
      # crashes parsing its META-INF/*.kotlin_module; tests don't need its Kotlin facades
      EXCLUDE+=('META-INF/*.kotlin_module')
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$dest" -x "${EXCLUDE[@]}"
    done
  done
  rm -f "$LIBS/android-libs.jar" "$LIBS/android-test-libs.jar"
  jar --create --file "$LIBS/android-libs.jar" -C "$LIBS/main" .
  jar --create --file "$LIBS/android-test-libs.jar" -C "$LIBS/test" .
  echo "$STAMP" > "$LIBS/.stamp"
fi

# --- 3: aapt ---
RES_ARGS=(-S "$RES")
PACKAGES=()
for aar in "${MAIN_AARS[@]}"; do
  dir=$(aar_dir "$aar")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  # a library needs its own R class when it declares resources (non-empty R.txt)
  if [ -s "$dir/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then PACKAGES+=("$pkg"); fi
  fi
done
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
ASSET_ARGS=()
if [ -d "$ASSETS" ]; then ASSET_ARGS=(-A "$ASSETS"); fi
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" -F "$BUILD/app.ap_" \
  --extra-packages "$EXTRA"
{ set +x; } 2>/dev/null

# --- 4: Robolectric's build-system properties ---
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_resource_apk=$BUILD/app.ap_
android_custom_package=$APP_PACKAGE
PROPS

# --- 5: BuildConfig, as Android's build writes it; a release build unless ANDROID_DEBUG=true ---
DEBUG=false; [ "${ANDROID_DEBUG:-}" = true ] && DEBUG=true
printf 'package %s;\n\npublic final class BuildConfig {\n    public static final boolean DEBUG = %s;\n}\n' \
  "$APP_PACKAGE" "$DEBUG" > "$GEN/${APP_PACKAGE//.//}/BuildConfig.java"
echo "android-prep: ${#MAIN_AARS[@]} main AARs, ${#TEST_AARS[@]} test-only AARs; R classes: $APP_PACKAGE:$EXTRA"
