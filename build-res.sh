#!/usr/bin/env bash
# Unpacks the aar dependencies that Maven copied to target/aar-files (their classes go to
# target/classes, or target/test-classes for test ones) and runs Debian's aapt: R for the app and
# every aar's package, and target/app.apk with the compiled manifest, resources and assets.
set -e
cd "$(dirname "$0")/target"
rm -rf aar && mkdir -p aar classes test-classes generated-sources/r
res=() packages=()
for file in aar-files/*/*.aar; do
  dir=aar/$(basename "$file" .aar)
  classes=classes; [[ $file == aar-files/test/* ]] && classes=test-classes
  unzip -qo "$file" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $classes; done
  [[ $classes == test-classes ]] && continue
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
  if [ -d "$dir/res" ]; then
    # aapt1 reads ids only as <item type="id" name="x"/>
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)" *\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F app.apk
