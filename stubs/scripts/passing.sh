# Example script for the stand-in host: its checks hold, so it exits 0.
echo "checking the login page... ok"
exit 0
