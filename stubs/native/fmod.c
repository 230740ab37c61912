/* Stand-in for FMOD's core audio library (libfmod.so): an empty library, so System.loadLibrary finds it. */
