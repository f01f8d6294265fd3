#!/bin/sh
# Stand-in release installer served by stubs/stubserver/StubServer as the 2.4.6 update.
echo "ePay Charge 2.4.6 stand-in installer"
