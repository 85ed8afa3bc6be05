# bash script; the pom runs it as: bash tools/aapt2-link.sh (settings in the environment)
# Compiles the app's res/ and the res/ of every unpacked AAR with aapt2, then links them into one
# resources apk and writes R.java for the app package and for every AAR package (same ids everywhere).
# The AARs' res/ go in as they are shipped; the app's res/ is linked last as an overlay (-R), so it wins.
# Env: AAPT2 FRAMEWORK_RES MANIFEST APP_RES STUBS_RES APP_ASSETS AAR_DIR GEN_DIR OUT_APK
#      EXTRA_R_PACKAGES (optional, colon-separated: more packages that get an R class with the same ids)
#      STABLE_IDS (optional: a name-to-id file for aapt2 link --stable-ids; used only if the file exists)
set -euo pipefail
AAPT2=${AAPT2:-aapt2}
if [ -z "${FRAMEWORK_RES:-}" ]; then
  # Debian's android-framework-res package (API 29)
  FRAMEWORK_RES=$(dpkg -L android-framework-res 2>/dev/null | grep '/framework-res\.apk$' | head -n1 || true)
fi
if [ ! -f "$FRAMEWORK_RES" ]; then
  echo "framework-res.apk not found: apt-get install android-framework-res, or set FRAMEWORK_RES" >&2
  exit 1
fi
work="$(dirname "$OUT_APK")/aapt2-flat"
rm -rf "$work" "$GEN_DIR"; mkdir -p "$work" "$GEN_DIR"
"$AAPT2" compile --dir "$APP_RES" -o "$work/app.zip"
# vendor resource stand-ins (stubs/res): linked under the app, their R classes come from --extra-packages
stubs=()
if [ -n "${STUBS_RES:-}" ] && [ -d "$STUBS_RES" ]; then
  "$AAPT2" compile --dir "$STUBS_RES" -o "$work/stubs.zip"
  stubs=(-R "$work/stubs.zip")
fi
libs=(); pkgs=()
for d in "$AAR_DIR"/*/; do
  d=${d%/}; n=$(basename "$d")
  if [ -d "$d/res" ]; then
    "$AAPT2" compile --dir "$d/res" -o "$work/$n.zip"
    libs+=("$work/$n.zip")
  fi
  # every AAR package gets an R class (library code reads its own R's fields)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
if [ -n "${EXTRA_R_PACKAGES:-}" ]; then
  IFS=: read -r -a more <<< "$EXTRA_R_PACKAGES"
  pkgs+=("${more[@]}")
fi
args=(link -o "$OUT_APK" -I "$FRAMEWORK_RES" --manifest "$MANIFEST" --java "$GEN_DIR" --auto-add-overlay)
if [ ${#pkgs[@]} -gt 0 ]; then args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
if [ -n "${STABLE_IDS:-}" ] && [ -f "$STABLE_IDS" ]; then args+=(--stable-ids "$STABLE_IDS"); fi
# Robolectric reads assets only from the resources apk
if [ -n "${APP_ASSETS:-}" ] && [ -d "$APP_ASSETS" ]; then args+=(-A "$APP_ASSETS"); fi
args+=("${libs[@]}" "${stubs[@]}" -R "$work/app.zip")
echo "$AAPT2 ${args[*]}" > "$(dirname "$OUT_APK")/aapt2-command.txt"
"$AAPT2" "${args[@]}"
