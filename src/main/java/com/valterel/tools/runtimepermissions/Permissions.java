package com.valterel.tools.runtimepermissions;

// Permission state
enum Permissions {
    GRANTED,   // Permission is granted
    DENIED,    // Permission is denied (request permission for access is possible)
    NOT_FOUND, // Permission is not found in manifest
}
