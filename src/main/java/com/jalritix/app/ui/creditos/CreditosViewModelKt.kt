package com.jalritix.app.ui.creditos
