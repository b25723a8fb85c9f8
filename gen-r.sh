#!/usr/bin/env bash
# Unpacks the androidx aars that copy-dependencies put in target/aars and makes R.java with aapt
# from src/main/res, the manifest and each library's resources (run by Maven in generate-sources).
set -euo pipefail
cd "$(dirname "$0")"
out=target/aar-unpacked
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/test-aar-classes target/generated-sources/r
res_args=()
packages=()
for scope in compile runtime test; do
  [ -d "target/aars/$scope" ] || continue
  classes=target/classes
  # Kept out of test-classes, where Surefire looks for tests; pom.xml adds them to the test classpath.
  [ "$scope" = test ] && classes=target/test-aar-classes
  for aar in "target/aars/$scope"/*.aar; do
    dir="$out/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # Debian's aapt rejects <id name="x"/> in values; the same id written as an item is accepted.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
