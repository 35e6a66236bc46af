package com.priredor.musicalgearvault
