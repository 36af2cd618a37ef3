# Example script for the stand-in host: a check fails, so it exits 1.
echo "checking the cart total... expected 3, got 2"
exit 1
