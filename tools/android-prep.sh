#!/usr/bin/env bash
# Runs inside the Maven build (exec-maven-plugin, phase generate-sources), after
# maven-dependency-plugin:copy-dependencies has copied every resolved AAR to
#   target/aar/<scope>/<groupId>.<artifactId>-<version>.aar
# It then
#   0. unzips each AAR to target/aar/<scope>/<name>/ (classes.jar, libs/, res/, R.txt, manifest);
#   1. unzips each AAR's classes.jar (+ libs/*.jar) into target/classes (compile scope)
#      or target/test-classes (test scope), so they are on Maven's class paths (kotlinc,
#      javac and surefire all put the output directories first; no system-scope tricks);
#   2. packages src/main/res + every AAR's res with Debian's aapt into a resource APK
#      that Robolectric loads, app ids pinned by src/main/res/values/public.xml;
#   3. compiles the R classes aapt generates for the AAR packages (the AARs ship none)
#      into target/classes; the app's own com.example.R stays hand-written;
#   4. writes com/android/tools/test_config.properties for Robolectric.
#   5. if given the hand-written R.java, fails unless aapt assigned exactly its ids.
# Usage: android-prep.sh <basedir> <build dir> <app R package> [aapt] [framework-res.apk] [hand-written R.java]
set -euo pipefail
BASE=$1; T=$2; RPKG=$3; AAPT=${4:-aapt}; FRAMEWORK=${5:-/usr/share/android-framework-res/framework-res.apk}
HAND_R=${6:-}
AAR=$T/aar
OUT=$T/android
command -v "$AAPT" >/dev/null || { echo "android-prep: $AAPT not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-prep: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }
rm -rf "$OUT"; mkdir -p "$OUT/gen" "$T/classes" "$T/test-classes/com/android/tools"

# 0. unzip the AARs
for f in "$AAR"/*/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    # aapt (v1) does not know the aapt2 shorthand <id name="x"/>; framework-res (API 29)
    # has no android:lStar (API 31): drop it from androidx.core's styleable (aliased below)
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec \
      sed -i -E -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr name="android:lStar"\s*/>##g' {} +
  fi
done

# 1. classes
for scopedir in "$AAR"/*/; do
  scope=$(basename "$scopedir")
  case $scope in test) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
  for d in "$scopedir"*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qq -o "$j" -d "$dest"; fi
    done
  done
done

# 2. resources: app first (wins), then every AAR that has res/ or an R.txt
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$AAR"/*/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
"$AAPT" package -f --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${RES_ARGS[@]}" \
  --custom-package "$RPKG" --extra-packages "$EXTRA" \
  -m -J "$OUT/gen" -F "$OUT/resources.ap_"

# 3. library R classes (the app keeps its hand-written R; aapt's copy is kept for comparison)
APP_R=$OUT/gen/${RPKG//.//}/R.java
mv "$APP_R" "$OUT/aapt-app-R.java"
# keep androidx.core's R.styleable.ColorStateListItem_android_lStar linkable (see step 0)
sed -i -E 's#^(\s*public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);)#\1\n    public static final int ColorStateListItem_android_lStar = \3;#' \
  $(grep -rl 'ColorStateListItem_lStar' "$OUT/gen")
find "$OUT/gen" -name R.java > "$OUT/r-sources.txt"
if [ -s "$OUT/r-sources.txt" ]; then
  javac -nowarn -d "$T/classes" @"$OUT/r-sources.txt"
fi

# 4. Robolectric build-system properties
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$RPKG
EOF
# 5. ids of the hand-written R must be the ones aapt assigned (public.xml pins them), for the resources shipped
ids() { awk 'match($0, /class [A-Za-z_0-9]+/) { c = substr($0, RSTART + 6, RLENGTH - 6) }
             match($0, /int [A-Za-z_0-9]+ *= *0x[0-9a-fA-F]+/) { split(substr($0, RSTART + 4, RLENGTH - 4), a, / *= */); print c "." a[1] "=" tolower(a[2]) }' "$1" | sort; }
if [ -n "$HAND_R" ] && [ -f "$HAND_R" ]; then
  shipped=$(ids "$HAND_R" | grep -F -f <(ids "$OUT/aapt-app-R.java" | cut -d= -f1 | sed 's/$/=/'))
  bad=$(comm -23 <(echo "$shipped") <(ids "$OUT/aapt-app-R.java"))
  if [ -n "$bad" ]; then echo "android-prep: ids in $HAND_R that aapt did not assign:" >&2; echo "$bad" >&2; exit 1; fi
  echo "android-prep: all $(echo "$shipped" | wc -l) shipped ids of $(basename "$HAND_R") match aapt's"
fi
echo "android-prep: $(ls -d "$AAR"/*/*/ | wc -l) AARs, ${#PKGS[@]} R packages, resources: $OUT/resources.ap_"
