#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources.
#   $1 = project basedir, $2 = project build dir (target), $3 = app package
# 1. installs aapt + framework-res with apt-get if missing (root only)
# 2. unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}:
#    classes.jar (+ libs/*.jar) -> target/classes (main scope) or target/test-classes (test-only)
# 3. runs aapt once over app res + every AAR's res: R.java for the app and every AAR package
#    (-> target/generated-sources/r) and the binary resource apk target/resources.ap_ for Robolectric
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3
FW=/usr/share/android-framework-res/framework-res.apk

NEED=()
command -v aapt >/dev/null || NEED+=(aapt)
[ -f "$FW" ] || NEED+=(android-framework-res)
command -v unzip >/dev/null || NEED+=(unzip)
if [ ${#NEED[@]} -gt 0 ]; then
  if [ "$(id -u)" != 0 ]; then
    echo "android-res.sh: missing ${NEED[*]}; run as root: apt-get update && apt-get install ${NEED[*]}" >&2; exit 1
  fi
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y -q --no-install-recommends "${NEED[@]}" \
    || { apt-get update -q && apt-get install -y -q --no-install-recommends "${NEED[@]}"; }
fi

U="$OUT/aar-unpacked"; LR="$OUT/aar-res"; GEN="$OUT/generated-sources/r"
rm -rf "$U" "$LR" "$GEN"; mkdir -p "$U" "$LR" "$GEN" "$OUT/classes" "$OUT/test-classes"
SRES=(); EXTRA=""
for aar in "$OUT"/aar/test/*.aar; do
  [ -e "$aar" ] || continue
  n=$(basename "$aar" .aar); d="$U/$n"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  dest="$OUT/test-classes"; [ -e "$OUT/aar/main/$n.aar" ] && dest="$OUT/classes"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$dest"
  done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && case ":$EXTRA:" in *":$p:"*) ;; *) EXTRA="$EXTRA:$p";; esac
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$LR/$n"
    # aapt 1 (Android 10) compat: no <id> tag, no android:lStar (API 31 attr)
    find "$LR/$n" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
    SRES+=(-S "$LR/$n")
  fi
done
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${SRES[@]}" "${ASSETS[@]}" \
  -I "$FW" ${EXTRA:+--extra-packages "${EXTRA#:}"} \
  -J "$GEN" -F "$OUT/resources.ap_"
