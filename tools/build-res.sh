#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin at generate-sources).
#   tools/build-res.sh BASEDIR BUILD_DIR FRAMEWORK_APK
# - gathers the sources to compile into BUILD_DIR/app-sources: src/main/java less the files that
#   build-excluded.txt names, plus stubs/ (whose classes replace the libraries' classes of the
#   same name)
# - unpacks each AAR's classes.jar (and libs/*.jar) into BUILD_DIR/classes (main AARs) or
#   BUILD_DIR/test-classes (test AARs)
# - links the app's res with every AAR's res through aapt v1 (BUILD_DIR/android/resources.ap_),
#   writes the R classes (app package from aapt, each AAR package from its R.txt) and compiles them
# - writes BUILD_DIR/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$1; T=$2; FW=$3
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
X=$T/android/aar           # exploded AARs
FIX=$T/android/res         # aapt-v1-compatible copies of AAR res/
GEN=$T/generated-sources/r
OUT=$T/android
SRC=$T/app-sources

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "framework apk $FW missing" >&2; exit 1; }

rm -rf "$OUT" "$GEN" "$SRC"
mkdir -p "$X" "$FIX" "$GEN" "$OUT/assets" "$SRC" "$T/classes" "$T/test-classes/com/android/tools"

# sources: every first-commit file that build-excluded.txt does not name, and the stand-ins
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$BASE/build-excluded.txt" > "$OUT/excluded.lst"
(cd "$BASE" && find src/main/java -type f \( -name '*.kt' -o -name '*.java' \) | sort) \
  | grep -vxFf "$OUT/excluded.lst" > "$OUT/sources.lst" || true
(cd "$BASE/src/main/java" && sed 's#^src/main/java/##' "$OUT/sources.lst" | xargs -r cp --parents -t "$SRC")
[ -d "$BASE/stubs" ] && cp -r "$BASE/stubs/." "$SRC/"

S_ARGS=()          # -S for every AAR that has resources, after the app's own res
LIB_RTXT=()        # "package path/to/R.txt" of every AAR whose R.txt is not empty
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for f in "$T/aar/$scope"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar)
    d=$X/$scope/$n
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then
      unzip -qo "$d/classes.jar" -d "$dest"
    fi
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$dest"; done
    rm -f "$dest/META-INF/MANIFEST.MF"
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$OUT/assets/"
    if [ -s "$d/R.txt" ] || { [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; }; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && [ -s "$d/R.txt" ] && LIB_RTXT+=("$pkg $d/R.txt")
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        cp -r "$d/res" "$FIX/$n"
        S_ARGS+=(-S "$FIX/$n")
      fi
    fi
  done
done

# a stand-in under stubs/ replaces the library class of the same name, nested classes included
if [ -d "$BASE/stubs" ]; then
  (cd "$BASE/stubs" && find . -name '*.java' -o -name '*.kt') | sed -e 's#^\./##' -e 's#\.[a-z]*$##' | while read -r c; do
    rm -f "$T/classes/$c.class" "$T/classes/$c"\$*.class
  done
fi

# AARs are built by AGP for aapt2; aapt v1 rejects some of their forms:
#   <id name="x"/>                          -> <item type="id" name="x"/>
#   <attr format="..." name="android:x"/>   -> <attr name="android:x"/>
#   <dimen name="x">30%</dimen>             -> <item name="x" type="dimen" format="fraction">30%</item>
#   android:lStar (API 31, core >= 1.7)     -> dropped here, put back into R by fix_lstar_R.py
#   res qualified -v31 and higher            -> dropped (material >= 1.6; its code never reads them)
find "$FIX" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
grep -rlE 'android:lStar' "$FIX" 2>/dev/null | xargs -r sed -i -E \
  -e '/<attr name="android:lStar"[[:space:]]*\/>/d' -e 's#[[:space:]]*android:lStar="[^"]*"##g'
find "$FIX" -maxdepth 2 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)' -exec rm -rf {} +
# <macro name="m">value</macro> (aapt2 only): drop them and put each value where "@macro/m" is used
grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$FIX" 2>/dev/null | sort -u \
  | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#\1\t\2#' > "$OUT/macros.tsv" || true
if [ -s "$OUT/macros.tsv" ]; then
  grep -rlE '<macro |@macro/' "$FIX" | MACROS="$OUT/macros.tsv" xargs -r perl -i -ne '
    BEGIN { open(M, $ENV{MACROS}) or die; while (<M>) { chomp; my ($k, $v) = split /\t/, $_, 2; $m{$k} = $v } }
    next if /^\s*<macro name="[^"]+">[^<]*<\/macro>\s*$/;
    1 while s{\@macro/(\w+)}{exists $m{$1} ? $m{$1} : die "unknown macro $1\n"}e;
    print;'
fi
# aapt v1 rejects forward references "@id/x" to ids that a later element creates with "@+id/x":
# declare every such id once, in a lowest-priority res dir.
mkdir -p "$OUT/ids/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$APP_RES" "$FIX" 2>/dev/null | sed 's#@+id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$OUT/ids/values/generated_ids.xml"

[ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS/." "$OUT/assets/"

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$MANIFEST" -S "$APP_RES" "${S_ARGS[@]}" -S "$OUT/ids" -A "$OUT/assets" \
  -I "$FW" -J "$GEN" --output-text-symbols "$OUT" -F "$OUT/resources.ap_"

# Library code reads its own R: each library's R holds the symbols of its R.txt, with the app's values.
cat > "$OUT/lib-r.awk" <<'AWK'
FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; jt[k] = $1; next }
{ k = $2 " " $3
  if (!(k in val)) { missing++; next }
  if (done[k]++) next
  if (!($2 in body)) order[++n] = $2
  body[$2] = body[$2] "    public static " jt[k] " " $3 " = " val[k] ";\n" }
END { print "package " pkg ";\n\npublic final class R {\n  private R() {}"
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", order[i], order[i], body[order[i]]
      print "}" }
AWK
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
for pkg in $(printf '%s\n' "${LIB_RTXT[@]}" | cut -d' ' -f1 | sort -u); do
  [ "$pkg" = "$APP_PKG" ] && continue
  dir=$GEN/${pkg//.//}; mkdir -p "$dir"
  awk -v pkg="$pkg" -f "$OUT/lib-r.awk" "$OUT/R.txt" \
    $(printf '%s\n' "${LIB_RTXT[@]}" | awk -v p="$pkg" '$1 == p { print $2 }') > "$dir/R.java"
done
python3 "$BASE/tools/fix_lstar_R.py" "$GEN" >/dev/null
javac -nowarn -encoding UTF-8 --release 17 -d "$T/classes" $(find "$GEN" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$MANIFEST
android_custom_package=$APP_PKG
PROPS
