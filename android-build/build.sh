#!/usr/bin/env bash
# Android part of the Maven build (pom.xml runs it before compiling): unpacks the AARs that Maven copied to
# target/aars into target/classes, links the app's and the AARs' resources with Debian's aapt against
# framework-res.apk, compiles the R classes, and tells Robolectric where the resources, assets and manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar

for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  [ -d "$dir" ] && continue
  unzip -q -o "$aar" -d "$dir"
  dest=$T/classes
  case $name in androidx.test*) dest=$T/test-classes; rm -rf "$dir/res";; esac
  case $name in com.afollestad.material-dialogs.core-*|me.zhanghai.*|com.github.frank-zhu.*)
    java -cp "$T/tools/*" android-build/Remap.java "$dir/classes.jar" "$dir/remapped.jar"
    mv "$dir/remapped.jar" "$dir/classes.jar";;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $dest
  done
  # aapt v1 reads neither newer resource folders nor a few newer forms of values files
  [ -d "$dir/res" ] && python3 - "$dir/res" <<'PY'
import os, re, shutil, sys
res = sys.argv[1]
for d in os.listdir(res):
    m = re.search(r'-v(\d+)', d)
    if m and int(m.group(1)) >= 30:
        shutil.rmtree(os.path.join(res, d))
        continue
    for f in os.listdir(os.path.join(res, d)):
        p = os.path.join(res, d, f)
        if not f.endswith('.xml'):
            continue
        s = open(p, encoding='utf-8').read()
        if d.startswith('values'):
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', s)
            s = re.sub(r'<attr format="[^"]*"\s+(name="android:)', r'<attr \1', s)
            s = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>', r'<item name="\1" type="fraction">\2</item>', s)
        else:
            s = s.replace('@id/', '@+id/')
            s = s.replace('android.support.v7.widget.RecyclerView', 'androidx.recyclerview.widget.RecyclerView')
            s = s.replace('android.support.v7.widget.', 'androidx.appcompat.widget.')
        open(p, 'w', encoding='utf-8').write(s)
PY
done

# Relink only when the app's resources, assets, manifest or the AARs changed
stamp=$( (find src/main/res src/main/assets src/main/AndroidManifest.xml $T/aar -maxdepth 0 2>/dev/null;
          find src/main/res src/main/assets src/main/AndroidManifest.xml -type f 2>/dev/null | sort | xargs md5sum;
          ls $T/aar) | md5sum | cut -d' ' -f1)
if [ "$(cat $T/resources.stamp 2>/dev/null)" != "$stamp" ]; then
  rm -rf $T/merged-assets $T/r-src && mkdir -p $T/merged-assets $T/r-src
  [ -d src/main/assets ] && cp -r src/main/assets/. $T/merged-assets/
  args=(); packages=()
  for dir in $T/aar/*/; do
    case $dir in */androidx.test*) continue;; esac
    [ -d "$dir/assets" ] && cp -rn "$dir/assets/." $T/merged-assets/
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  done
  if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -S src/main/res "${args[@]}" \
       -A $T/merged-assets --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $T/r-src -F $T/resources.ap_ \
       > $T/aapt.log 2>&1; then
    cat $T/aapt.log; exit 1
  fi
  javac -nowarn -encoding UTF-8 -J-Xmx3g -d $T/classes $(find $T/r-src -name R.java)
  # R ids are inlined: the app's classes must be compiled again against the new ones
  find src/main/java stubs/java -name '*.java' -exec touch {} + 2>/dev/null || true
  echo "$stamp" > $T/resources.stamp
fi

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ralbevo.fullhd.otaku
PROPS
