#!/bin/sh
# Does the Android steps Maven cannot: unpacks AARs, builds the SQLite asset,
# compiles resources with Debian's aapt (R.java + target/parismetro.ap_).
# Run by exec-maven-plugin in generate-sources, from the project root, after
# maven-dependency-plugin has copied the AARs to target/aars/{main,test}.
set -eu
T=target
FW=/usr/share/android-framework-res/framework-res.apk
# copy-dependencies never deletes: drop the copies so a changed version leaves no stale AAR
trap 'rm -rf $T/aars' EXIT
rm -rf $T/aar $T/assets $T/generated-sources/r
mkdir -p $T/aar $T/assets $T/generated-sources/r $T/classes $T/test-classes

res="" pkgs=""
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  case "$aar" in
    */test/*) [ -e "$T/aars/main/$name.aar" ] && continue; out=$T/test-classes ;;
    *) out=$T/classes ;;
  esac
  d=$T/aar/$name
  unzip -q -o "$aar" -d "$d"
  # AAR classes are not put on any class path by Maven: merge them into the output dir.
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -e "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  # Library R classes are not in the AAR: generate them (--extra-packages).
  if [ "$out" = "$T/classes" ] && [ -s "$d/R.txt" ]; then
    if [ -d "$d/res" ]; then
      res="$res -S $d/res"
      # aapt (v1) does not know aapt2's <id name=".."/> shorthand.
      find "$d/res" -path '*/values*/*.xml' -exec \
        sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' {} +
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    pkgs="$pkgs${pkgs:+:}$p"
  fi
done

cp -r src/main/assets/. $T/assets/
sqlite3 $T/assets/paris3 < src/main/db/paris3.sql

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res $res \
  -A $T/assets \
  --extra-packages "$pkgs" \
  -J $T/generated-sources/r \
  -F $T/parismetro.ap_
