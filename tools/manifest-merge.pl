#!/usr/bin/perl
# Minimal stand-in for AGP's manifest merger.
#   manifest-merge.pl APP_MANIFEST APP_PACKAGE OUT LIB_MANIFEST...
# Adds every library's <uses-permission>/<permission> and <application> children (activity,
# service, receiver, provider, meta-data, uses-library) to the app manifest, unless the app (or an
# earlier library) already has one of that name; same-named <provider>s from several libraries
# (androidx.startup.InitializationProvider) get their <meta-data> combined.
# ${applicationId} -> APP_PACKAGE; tools:* attributes are dropped. Nothing else is merged.
use strict; use warnings;
my ($app, $pkg, $out, @libs) = @ARGV;
local $/;
open my $fh, '<', $app or die "$app: $!"; my $m = <$fh>; close $fh;
my (%have, @perms, @order, %comp);
while ($m =~ m{<(activity|activity-alias|service|receiver|provider|meta-data|uses-permission|permission|uses-library)\b[^>]*?android:name="([^"]+)"}g) {
  $have{"$1|$2"} = 1;
}
for my $lib (@libs) {
  open my $lf, '<', $lib or next; my $s = <$lf>; close $lf;
  $s =~ s{<!--.*?-->}{}gs;
  $s =~ s{\$\{applicationId\}}{$pkg}g;
  $s =~ s{\s+tools:[\w-]+="[^"]*"}{}g;
  while ($s =~ m{(<(uses-permission|permission)\b[^>]*?/>)}g) {
    my ($e, $t) = ($1, $2); my ($n) = $e =~ /android:name="([^"]+)"/;
    next if !$n || $have{"$t|$n"}++;
    push @perms, $e;
  }
  my ($body) = $s =~ m{<application\b[^>]*?>(.*?)</application>}s;
  next unless defined $body;
  while ($body =~ m{(<(activity|activity-alias|service|receiver|provider)\b[^>]*?(?:/>|>.*?</\2>))|(<(meta-data|uses-library)\b[^>]*?/>)}gs) {
    my $e = $1 // $3; my $t = $2 // $4;
    my ($n) = $e =~ /android:name="([^"]+)"/; next unless $n;
    my $k = "$t|$n";
    if ($have{$k}) {
      next unless $t eq 'provider' && exists $comp{$k};      # combine library providers' meta-data
      my @md = $e =~ m{(<meta-data\b[^>]*?/>)}gs; next unless @md;
      $comp{$k} =~ s{\s*/>\s*$}{>\n        </provider>}s;
      $comp{$k} =~ s{</provider>\s*$}{join('', map { "    $_\n        " } @md) . '</provider>'}se;
      next;
    }
    $have{$k} = 1; push @order, $k; $comp{$k} = $e;
  }
}
my $perm = join('', map { "  $_\n" } @perms);
my $apps = join('', map { "    $comp{$_}\n" } @order);
$m =~ s{(<application\b[^>]*?)/>}{$1></application>}s;
$m =~ s{(\n?[ \t]*<application\b)}{\n$perm$1}s if $perm;
$m =~ s{(</application>)}{$apps  $1}s;
open my $o, '>', $out or die "$out: $!"; print $o $m; close $o;
