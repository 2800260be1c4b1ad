#!/usr/bin/env bash
# Unpacks the AARs, makes R and the binary resources with Debian's aapt, BuildConfig, and the
# Robolectric test config.
set -e
cd "$(dirname "$0")/.."
t=target; app=com.fenteno.digital.hud.gps.app
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
S=(-S src/main/res); pk=()
for f in $t/aars/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$f" -d "$d"
    case "$(basename "$d")" in monitor-*|espresso-idling-resource-*) out=$t/test-classes;; *) out=$t/classes;; esac
    [ -f "$d/classes.jar" ] && (cd $out && unzip -qo "$OLDPWD/$d/classes.jar")
    # android-maps-utils: only its classes (SphericalUtil); its resources need Google Maps.
    case "$(basename "$d")" in android-maps-utils-*) rm -rf "$d/res";; esac
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' | xargs -r sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
      find "$d/res" -path '*/layout*' -name '*.xml' | xargs -r sed -i 's#"@id/#"@+id/#g'
    fi
  fi
  [ -d "$d/res" ] && S+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2); [ -n "$p" ] && pk+=("$p")
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
cat > $t/generated-sources/r/${app//.//}/BuildConfig.java <<J
package $app;

public final class BuildConfig {
  public static final String APPLICATION_ID = "$app";
  public static final boolean DEBUG = true;
}
J
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$app
P
