#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): puts the classes of every AAR on the class path, packages
# the app's and the libraries' resources with Debian's aapt (ids fixed to those of the first
# commit's R.java through a generated public.xml), writes the libraries' R classes, and tells
# Robolectric where the manifest and the resource apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/res-lib" "$T/res-app" "$T/generated-sources/aapt"
mkdir -p "$T/aar-x" "$T/res-lib" "$T/res-app" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes/com/android/tools"

unpack_classes() { # $1 = extracted AAR folder, $2 = class output folder
    [ -f "$1/classes.jar" ] && unzip -qo "$1/classes.jar" -d "$2"
    for j in "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
    return 0
}

packages=()
res_args=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    x="$T/aar-x/$name"
    unzip -qo "$aar" -d "$x"
    unpack_classes "$x" "$T/classes"
    if [ -d "$x/res" ]; then
        cp -r "$x/res" "$T/res-lib/$name"
        res_args+=(-S "$T/res-lib/$name")
    fi
    if [ -s "$x/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$T"/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    [ -f "$T/aars/$name.aar" ] && continue
    unzip -qo "$aar" -d "$T/aar-x/$name"
    unpack_classes "$T/aar-x/$name" "$T/test-classes"
done

cp -r src/main/res/. "$T/res-app/"
python3 - "$T" <<'EOF'
import os, re, shutil, sys
t = sys.argv[1]
# aapt1 reads no resource folder newer than the API 29 framework, nor some newer syntax.
for lib in os.listdir(f"{t}/res-lib"):
    root = f"{t}/res-lib/{lib}"
    for d in os.listdir(root):
        m = re.search(r"-v(\d+)", d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(f"{root}/{d}")
            continue
        for f in os.listdir(f"{root}/{d}"):
            if not f.endswith(".xml"):
                continue
            path = f"{root}/{d}/{f}"
            s = open(path, encoding="utf-8").read()
            if d.startswith("values"):
                s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
                s = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), s)
            else:
                s = s.replace('"@id/', '"@+id/')
            open(path, "w", encoding="utf-8").write(s)
# The first commit's R.java holds the app's resource ids: aapt is made to give exactly those.
src = open("src/main/java/com/ralvozo/app/R.java", encoding="utf-8").read()
out = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for kind, body in re.findall(r"static final class (\w+) \{(.*?)\n    \}", src, re.S):
    for name, value in re.findall(r"int (\w+) = (0x[0-9a-f]+);", body):
        if kind == "style":
            name = name.replace("_", ".")
        if kind == "id":
            out.append(f'  <item type="id" name="{name}"/>')
        out.append(f'  <public type="{kind}" name="{name}" id="{value}"/>')
out.append("</resources>")
os.makedirs(f"{t}/res-app/values", exist_ok=True)
open(f"{t}/res-app/values/public.xml", "w", encoding="utf-8").write("\n".join(out) + "\n")
EOF

first=${packages[0]}
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S "$T/res-app" "${res_args[@]}" -I "$FRAMEWORK" \
    -J "$T/generated-sources/aapt" --custom-package "$first" --extra-packages "$extra" \
    -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.ralvozo.app
EOF
