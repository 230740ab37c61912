/* Stand-in for FMOD Studio's library (libfmodstudio.so): an empty library, so System.loadLibrary finds it. */
