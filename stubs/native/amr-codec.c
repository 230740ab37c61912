/* Stand-in for the AMR voice codec library (libamr-codec.so): an empty library, so System.loadLibrary finds it. */
